package fendato.report.design.ide;

/**
 * A PropertyEditor that allows for setting a heading's level, 1 to 6 as the designer's heading
 * tool offers them.
 */
public class HeadingLevelPropertyEditor extends BasePropertyEditor {
   public HeadingLevelPropertyEditor() {
      super(styleNames, styleOptions);
   }

   static String[] styleNames = {"1", "2", "3", "4", "5", "6"};

   static Object[] styleOptions = {
      Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3), Integer.valueOf(4),
      Integer.valueOf(5), Integer.valueOf(6)};
}
