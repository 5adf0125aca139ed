/*
 * Mutable holder for a list of RestrictionVOs; the getter returns the live list, which the loader
 * and the saver fill directly.
 */
package nc.bs.framework.task;

import java.util.ArrayList;
import java.util.List;

public class RestrictionSet
{
  private List<RestrictionVO> restrictionVOs = new ArrayList<>();

  public List<RestrictionVO> getRestrictionVOs() {
    return this.restrictionVOs;
  }

  public void setRestrictionVOs(List<RestrictionVO> restrictionVOs) {
    this.restrictionVOs = restrictionVOs;
  }

  public void addRestrictionVO(RestrictionVO restrictionVO) {
    this.restrictionVOs.add(restrictionVO);
  }
}
