package nc.bs.framework.common;

/**
 * 当前线程的调用环境。未设置时给出默认环境（用户#UAP#，客户端地址为本机地址）。
 */
public class InvocationInfoProxy {

	private static final InvocationInfoProxy instance = new InvocationInfoProxy();

	private final ThreadLocal<InvocationInfo> current = new ThreadLocal<InvocationInfo>();

	public static InvocationInfoProxy getInstance() {
		return instance;
	}

	public InvocationInfo get() {
		InvocationInfo ii = current.get();
		if (ii == null) {
			ii = new InvocationInfo();
			current.set(ii);
		}
		return ii;
	}

	public void set(InvocationInfo ii) {
		current.set(ii);
	}

	public String getUserCode() {
		return get().getUserCode();
	}

	public void setUserCode(String userCode) {
		get().setUserCode(userCode);
	}

	public void setCorpCode(String corpCode) {
		get().setCorpCode(corpCode);
	}

	public void setUserDataSource(String userDataSource) {
		get().setUserDataSource(userDataSource);
	}

	public void setModuleLang(String moduleLang) {
		get().setModuleLang(moduleLang);
	}

	public void setLangCode(String langCode) {
		get().setLangCode(langCode);
	}

	public void setDate(String date) {
		get().setDate(date);
	}

	public String getClientHost() {
		return get().getClientHost();
	}

	public String getSysid() {
		return get().getSysid();
	}
}
