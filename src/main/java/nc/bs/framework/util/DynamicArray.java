/*
 * Growable object array whose unused slots hold a chosen empty marker, either null or the shared
 * EMPTY_OBJECT sentinel, and which counts its occupied slots. set keeps count in step by comparing
 * old and new values with the marker. add places a value in the lowest empty slot found by
 * getEmptyIndex, and remove writes the marker back.
 */
package nc.bs.framework.util;

/**
 *动态数组.
 *
 */
public class DynamicArray {
  public static final Object EMPTY_OBJECT = new Object();

  private int stepSize;

  private Object[] objs;

  private int count;

  /**
   * Marker for unused slots, compared by identity; with nullAsEmpty false, a stored null is an
   * ordinary counted value.
   */
  private final Object emptyObject;

  /**
   * 动态数组
   *
   */
  public DynamicArray(int capacity) {
    this(capacity, 32, true);
  }

  public DynamicArray(int capacity, int stepSize) {
    this(capacity, stepSize, true);
  }

  public DynamicArray(int capacity, int stepSize, boolean nullAsEmpty) {
    if ((capacity < 0) || (stepSize < 0)) {
      throw new IllegalArgumentException("Invalid paramter, capacity=" + capacity + " ,stepSize=" + stepSize);
    }
    objs = new Object[capacity];
    this.stepSize = stepSize;

    if (nullAsEmpty)
      this.emptyObject = null;
    else {
      this.emptyObject = EMPTY_OBJECT;
    }

    for (int i = 0; i < objs.length; ++i) {
      objs[i] = this.emptyObject;
    }

    count = 0;
  }

  /**
   * 设置索引为 index 的实体为obj.
   *
   */
  public void set(int index, Object value) {
    // Writing the marker past the end only returns, so clearing an absent slot never grows the
    // array.
    if (index >= this.objs.length) {
      if (value == this.emptyObject) {
        return;
      }

      // Growth takes the larger of one step and just enough room: length 4, step 32 and index 10
      // give 36 slots, while step 0 gives 11.
      Object[] newObjs = new Object[Math.max(this.objs.length + this.stepSize, index + 1)];
      System.arraycopy(this.objs, 0, newObjs, 0, this.objs.length);
      for (int i = this.objs.length; i < newObjs.length; ++i) {
        newObjs[i] = this.emptyObject;
      }
      this.objs = newObjs;
      this.objs[index] = value;
      ++this.count;
    }
    else if (objs[index] == this.emptyObject) {
      if (value != this.emptyObject) {
        objs[index] = value;
        ++this.count;
      }

    }
    else {
      objs[index] = value;

      if (value == this.emptyObject)
        --this.count;
    }
  }

  /**
   * 移除动态数组中索引为 index 的实体.
   *
   */
  public Object remove(int index) {
    Object oldObj = get(index);

    set(index, this.emptyObject);

    return oldObj;
  }

  /**
   * 获取索引为 index 的实体.
   *
   */
  public Object get(int index) {
    if (index >= this.objs.length) {
      throw new ArrayIndexOutOfBoundsException("objs.length=" + this.objs.length + ", but index=" + index);
    }

    return objs[index];
  }

  /**
   * 增加一个实体.
   * 
   * 
   */
  public int add(Object value) {
    if (value == this.emptyObject) {
      return -1;
    }

    // When no slot is empty, getEmptyIndex returns the current length, so set grows the array and
    // the value lands at that index.
    int index = getEmptyIndex();
    set(index, value);

    return index;
  }

  /**
   * 获取数组为空位置的索引.
   *
   */
  private int getEmptyIndex() {
    int i = 0;
    for (; i < this.objs.length; ++i) {
      if (objs[i] == this.emptyObject) {
        break;
      }
    }
    return i;
  }

  /**
   * 获取数组实体的个数
   *
   */
  public int getCount() {
    return this.count;
  }

  /**
   * 判断对象是否为空对象.
   * 
   *
   */
  public boolean isEmptyObject(Object obj) {
    return obj == this.emptyObject;
  }

  /**
   * 把动态数组转为目标数组.
   * 
   */
  public Object[] toArray(Object[] as) {
    return toArray(as, 0);
  }

  /**
   * 把动态数组转为目标数组
   * 
   * 重载函数：toArray(Object[] as)
   * 
   */
  public Object[] toArray(Object[] as, int start) {
    // Copies occupied slots in index order, starting at position start, and stops when as is full;
    // any later values are then dropped.
    int i = start;
    for (int j = 0; (j < this.objs.length) && (i < as.length); ++j) {
      if (isEmptyObject(this.objs[j])) {
        continue;
      }
      as[(i++)] = this.objs[j];
    }

    return as;
  }
}
