/*
 * Run modes with lowercase text forms; toMode maps that text back to a mode.
 */
package nc.bs.framework.core;

public enum Mode {
		// 生产模式
		PRODUCT("product"),
		//开发模式
		DEVELOPMENT("development"),
		//脱离javaee的外部模式
		OUTJAVAEE("outjavaee");
		
		private final String value;
		@Override
		public String toString() {
			return this.value;
		}
		Mode(String text) {
			this.value = text;
		}

		/**
		 * Null or unknown text gives DEVELOPMENT, and matching is case-sensitive, so "Product"
		 * also gives DEVELOPMENT.
		 */
		public static Mode toMode(String s) {
			if (s == null) {
				return DEVELOPMENT;
			}

			if ("product".equals(s))
				return PRODUCT;

			if ("development".equals(s))
				return DEVELOPMENT;
			
			if ("outjavaee".equals(s)){
				return OUTJAVAEE;
			}

			return DEVELOPMENT;
		}

}
