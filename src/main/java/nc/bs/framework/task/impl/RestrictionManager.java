/*
 * Holds the configured concurrency limits keyed by task type, loaded lazily from
 * task_restrictions.xml under the nc.home directory, or under user.dir when nc.home is unset.
 * Every lookup and edit goes through getRestrictionMap, so the first call of any of these methods
 * triggers the load. Edits change only the in-memory map until saveToXML writes the whole map
 * back.
 */
package nc.bs.framework.task.impl;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nc.bs.framework.task.CRUtils;
import nc.bs.framework.task.RestrictionSet;
import nc.bs.framework.task.RestrictionVO;
import nc.bs.logging.Logger;
import nc.vo.pub.BusinessException;

public class RestrictionManager
{
  /**
   * Stays null until the first getRestrictionMap call.
   */
  private Map<String, RestrictionVO> restrictionMap = null;
  private static final String RESTRICTION_FILE = "/ierp/bin/task_restrictions.xml";

  public boolean isRestricted(String taskType)
  {
    return getRestriction(taskType) != null;
  }

  public RestrictionVO getRestriction(String taskType) {
    if (getRestrictionMap().containsKey(taskType)) {
      return getRestrictionMap().get(taskType);
    }
    return null;
  }

  /**
   * Replaces the limit of an existing type, for example 5 with 2, or else adds the VO itself. Null
   * or empty types are ignored.
   */
  public void modifyRestriction(RestrictionVO vo) {
    if ((vo == null) || (vo.getTaskType() == null) || (vo.getTaskType().equals(""))) {
      return;
    }
    RestrictionVO old = getRestriction(vo.getTaskType());
    if (old != null)
      old.setMaxConcurrent(vo.getMaxConcurrent());
    else
      getRestrictionMap().put(vo.getTaskType(), vo);
  }

  /**
   * Only ever raises a limit: with an old limit of 3, a new 5 gives 5, while a new 2 leaves 3.
   * Unknown types are added as given.
   */
  public void addRestriction(RestrictionVO vo)
  {
    if ((vo == null) || (vo.getTaskType() == null) || (vo.getTaskType().equals("")))
    {
      return;
    }
    RestrictionVO old = getRestriction(vo.getTaskType());
    if ((old != null) && (old.getMaxConcurrent() < vo.getMaxConcurrent()))
      old.setMaxConcurrent(vo.getMaxConcurrent());
    else if (old == null)
      getRestrictionMap().put(vo.getTaskType(), vo);
  }

  public void removeRestriction(String taskType)
  {
    if ((taskType == null) || (taskType.equals("")))
    {
      return;
    }
    if (getRestrictionMap().containsKey(taskType))
      getRestrictionMap().remove(taskType);
  }

  /**
   * Loads once; a failed or missing file still leaves an empty map, so the file is never retried.
   * Synchronized, so a concurrent first call waits for the load and never sees a part-filled map.
   */
  public synchronized Map<String, RestrictionVO> getRestrictionMap() {
    if (this.restrictionMap == null) {
      String NCHome = getNCHome();
      // The leading slash does not make the path absolute, because java.io.File resolves the child
      // under the home directory.
      File file = new File(new File(NCHome), "/ierp/bin/task_restrictions.xml");
      this.restrictionMap = new HashMap<>();
      try {
        RestrictionSet restrictionSet = (RestrictionSet)CRUtils.loadObjFromXML(file);
        if (restrictionSet != null) {
          List<RestrictionVO> rvos = restrictionSet.getRestrictionVOs();
          if (rvos.size() >= 1) {
            // A later entry with the same taskType overwrites an earlier one, so the last one in
            // the file wins.
            for (RestrictionVO vo : rvos)
              this.restrictionMap.put(vo.getTaskType(), vo);
          }
        }
      }
      catch (BusinessException e) {
        Logger.warn("load task_restrictions.xml file error" + e.getCause());
      }
    }
    return this.restrictionMap;
  }

  public void saveToXML() throws BusinessException {
    String NCHome = getNCHome();
    File xmlfile = new File(new File(NCHome), "/ierp/bin/task_restrictions.xml");
    RestrictionSet restrictionSet = new RestrictionSet();
    // Entries are written in the map's iteration order, which HashMap does not fix.
    restrictionSet.getRestrictionVOs().addAll(getRestrictionMap().values());
    try {
      CRUtils.saveToXML(restrictionSet, xmlfile);
    }
    catch (BusinessException e) {
      Logger.warn(xmlfile);
      Logger.warn("save task_restriction.xml file error", e);
      throw new BusinessException("save xml file error", e);
    }
  }

  private String getNCHome()
  {
    return System.getProperty("nc.home", System.getProperty("user.dir"));
  }
}
