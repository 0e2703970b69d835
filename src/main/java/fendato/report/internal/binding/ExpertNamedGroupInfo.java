package fendato.report.internal.binding;

import fendato.uql.asset.NamedGroupInfo;
import fendato.uql.util.XNamedGroupInfo;

/**
 * Named groups made by hand in the designer, each group a condition list.
 */
public class ExpertNamedGroupInfo extends NamedGroupInfo implements XNamedGroupInfo {
   public int getType() {
      return EXPERT_NAMEDGROUP_INFO;
   }

   public Object clone() {
      return super.clone();
   }
}
