/*
 * Serializable bean holding a web service caller's context: user, corporation, data source,
 * language and module language codes, and a date. Each is a String, set and read through plain
 * accessors with no checks.
 */
package nc.bs.framework.ws;

import java.io.Serializable;

/**
 * Web服务调用者的环境。
 */
public class WSInvocationInfo implements Serializable {

	/**
	 * Fixed so serialized forms stay compatible while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String userCode;

	private String corpCode;

	private String userDataSource;

	private String langCode;

	/**
	 * Kept as a String; no format is checked or parsed here.
	 */
	private String date;

	private String moduleLang;

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getCorpCode() {
		return corpCode;
	}

	public void setCorpCode(String corpCode) {
		this.corpCode = corpCode;
	}

	public String getUserDataSource() {
		return userDataSource;
	}

	public void setUserDataSource(String userDataSource) {
		this.userDataSource = userDataSource;
	}

	public String getLangCode() {
		return langCode;
	}

	public void setLangCode(String langCode) {
		this.langCode = langCode;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getModuleLang() {
		return moduleLang;
	}

	public void setModuleLang(String moduleLang) {
		this.moduleLang = moduleLang;
	}
}
