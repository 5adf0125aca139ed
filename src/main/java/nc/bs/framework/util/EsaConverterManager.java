/*
 * Converter manager whose default parent is one shared ConverterManager that builds the
 * framework's UF value types and Character from arbitrary objects. The Lazy holder creates that
 * shared instance once, on first use of the no-argument constructor. The other constructor accepts
 * any parent instead. Every registered converter maps null to null.
 */
package nc.bs.framework.util;

import nc.vo.pub.lang.UFBoolean;
import nc.vo.pub.lang.UFDate;
import nc.vo.pub.lang.UFDateTime;
import nc.vo.pub.lang.UFDouble;
import nc.vo.pub.lang.UFNumberFormat;
import nc.vo.pub.lang.UFTime;

import org.granite.convert.Converter;
import org.granite.convert.ConverterManager;
import org.granite.convert.IConverterManager;

public class EsaConverterManager extends ConverterManager {

  private static class Lazy {
    static Lazy lazy = new Lazy();

    /**
     * Shared by every EsaConverterManager built with the no-argument constructor.
     */
    private final ConverterManager def;

    Lazy() {
      this.def = new ConverterManager();
      // The date, time, number and boolean converters all build their result from from.toString(),
      // so any object whose text form the target type accepts can be converted.
      def.registerConverter(UFDouble.class, new Converter() {
        public Object convert(Object from, Class<?> toClass) {
          if (from == null) {
            return null;
          }
          else {
            return new UFDouble(from.toString());
          }
        }
      });
      def.registerConverter(UFDate.class, new Converter() {
        public Object convert(Object from, Class<?> toClass) {
          if (from == null) {
            return null;
          }
          else {
            return new UFDate(from.toString());
          }
        }
      });
      def.registerConverter(UFDateTime.class, new Converter() {
        public Object convert(Object from, Class<?> toClass) {
          if (from == null) {
            return null;
          }
          else {
            return new UFDateTime(from.toString());
          }
        }
      });
      def.registerConverter(UFTime.class, new Converter() {
        public Object convert(Object from, Class<?> toClass) {
          if (from == null) {
            return null;
          }
          else {
            return new UFTime(from.toString());
          }
        }
      });
      def.registerConverter(UFNumberFormat.class, new Converter() {
        public Object convert(Object from, Class<?> toClass) {
          if (from == null)
            return null;
          else {
            // The source value is ignored here; any non-null input yields a default
            // UFNumberFormat.
            return new UFNumberFormat();
          }
        }
      });
      def.registerConverter(UFBoolean.class, new Converter() {
        public Object convert(Object from, Class<?> toClass) {
          if (from == null) {
            return null;
          }
          else {
            return UFBoolean.valueOf(from.toString());
          }
        }
      });
      def.registerConverter(Character.class, new Converter() {
        public Object convert(Object from, Class<?> toClass) {
          // Only the first character is kept: "abc" becomes 'a', while an empty string gives null.
          if ((from == null) || (from.toString() == null) || (from.toString().length() < 1)) {
            return null;
          }
          else {
            return new Character(from.toString().charAt(0));
          }
        }
      });
    }
  }

  public EsaConverterManager() {
    this(Lazy.lazy.def);
  }

  public EsaConverterManager(IConverterManager parent) {
    super(parent);
  }
}
