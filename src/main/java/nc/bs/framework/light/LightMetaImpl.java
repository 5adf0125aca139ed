/*
 * Meta for one light component; getContainer narrows the result to LightContainer, matching the
 * type the constructor accepts.
 */
package nc.bs.framework.light;

import nc.bs.framework.core.AbstractMeta;
import nc.bs.framework.core.LightContainer;
import nc.bs.framework.core.LightMeta;

public class LightMetaImpl extends AbstractMeta implements LightMeta{

	public LightMetaImpl(LightContainer container) {
		super(container);
	}

	@Override
	public LightContainer getContainer() {
		return (LightContainer)super.getContainer();
	}

}
