/*
 * Offers a fixed four-level date hierarchy over one date attribute. Each level is built fresh as
 * an ERMCubeMember that points at the same ref and has type date, so all four read one column and
 * differ only by level name.
 */
package fendato.uql.erm;

import fendato.uql.XCubeMember;
import fendato.uql.XDimension;
import java.io.Serializable;

/**
 * A date dimension on a date attribute: levels year, quarter, month and day of the date.
 */
public class ERMDateDimension implements XDimension, Cloneable, Serializable {
   private static final String[] LEVELS = {"Year", "Quarter", "Month", "Day"};

   public ERMDateDimension(DataRef ref, fendato.uql.XDataSource dataSource)
      throws java.rmi.RemoteException
   {
      this.ref = ref;
      // Only the data source's name is kept, and getName is the call that can throw the
      // RemoteException.
      this.dataSource = dataSource == null ? null : dataSource.getName();
      this.name = ref.getAttribute();
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public DataRef getDataRef() {
      return ref;
   }

   public String getDataSource() {
      return dataSource;
   }

   public int getLevelCount() {
      return LEVELS.length;
   }

   public XCubeMember getLevelAt(int idx) {
      // A new member is made on each call, so changes to it do not reach the dimension; idx must
      // be 0 to 3.
      ERMCubeMember level = new ERMCubeMember(LEVELS[idx]);
      level.setDataRef(ref);
      level.setType("date");
      return level;
   }

   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         throw new RuntimeException(ex);
      }
   }

   public String toString() {
      return name;
   }

   private String name;
   private final DataRef ref;
   private final String dataSource;
}
