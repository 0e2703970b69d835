/*
 * Lets a report designer choose a paper size by display name while the underlying property
 * receives the matching StyleConstants paper value. The two static arrays are parallel: the name
 * at an index is paired with the constant at the same index. The constructor hands both arrays to
 * BasePropertyEditor, which does the name-to-value work. Adding or removing a paper size means
 * editing both arrays at the same position, or every later label would select the wrong paper.
 */
package fendato.report.design.ide;

import fendato.report.StyleConstants;
import fendato.util.Catalog;

/**
 * A PropertyEditor that allows for setting paper sizes.
 */
public class PaperPropertyEditor extends BasePropertyEditor {
   /**
    * Construct the PaperPropertyEditor.
    */
   public PaperPropertyEditor() {
      // The static arrays are filled when the class is first initialized, before any constructor
      // runs. They can therefore be passed to the superclass here even though they are declared
      // further down. Every editor instance shares the same two array objects.
      super(stylenames, styleopts);
   }
  
   /**
    * Display labels, each looked up through Catalog once, at class initialization, not per editor.
    * A label only has to match its partner in styleopts by position, not by wording: "SuperA"
    * pairs with PAPER_A_PLUS, for example. Keep the order identical to styleopts when inserting
    * entries.
    */
   static String[] stylenames = {

   Catalog.getCatalog().getString("Letter"), 
   Catalog.getCatalog().getString("Letter Small"), 
   Catalog.getCatalog().getString("Tabloid"), 
   Catalog.getCatalog().getString("Ledger"), 
   Catalog.getCatalog().getString("Legal"),
   Catalog.getCatalog().getString("Statement"), 
   Catalog.getCatalog().getString("Executive"), 
   Catalog.getCatalog().getString("A3"), 
   Catalog.getCatalog().getString("A4"), 
   Catalog.getCatalog().getString("A4 Small"),
   Catalog.getCatalog().getString("A5"), 
   Catalog.getCatalog().getString("B4"), 
   Catalog.getCatalog().getString("B5"), 
   Catalog.getCatalog().getString("Folio"), 
   Catalog.getCatalog().getString("Quarto"),
   Catalog.getCatalog().getString("10X14"), 
   Catalog.getCatalog().getString("11X17"), 
   Catalog.getCatalog().getString("Note"),
   Catalog.getCatalog().getString("Envelope 9"), 
   Catalog.getCatalog().getString("Envelope 10"), 
   Catalog.getCatalog().getString("Envelope 11"), 
   Catalog.getCatalog().getString("Envelope 12"), 
   Catalog.getCatalog().getString("Envelope 14"),
   Catalog.getCatalog().getString("Csheet"), 
   Catalog.getCatalog().getString("Dsheet"), 
   Catalog.getCatalog().getString("Esheet"), 
   Catalog.getCatalog().getString("Envelope DL"), 
   Catalog.getCatalog().getString("Envelope C5"),
   Catalog.getCatalog().getString("Envelope C3"), 
   Catalog.getCatalog().getString("Envelope C4"), 
   Catalog.getCatalog().getString("Envelope C6"),
   Catalog.getCatalog().getString("Envelope C65"), 
   Catalog.getCatalog().getString("Envelope B4"), 
   Catalog.getCatalog().getString("Envelope B5"),
   Catalog.getCatalog().getString("Envelope B6"), 
   Catalog.getCatalog().getString("Envelope Italy"), 
   Catalog.getCatalog().getString("Envelope Monarch"), 
   Catalog.getCatalog().getString("Envelope Personal"), 
   Catalog.getCatalog().getString("US Std Fanfold"), 
   Catalog.getCatalog().getString("German Std Fanfold"), 
   Catalog.getCatalog().getString("German Legal Fanfold"), 
   Catalog.getCatalog().getString("B4 ISO"), 
   Catalog.getCatalog().getString("Japanese Postcard"),
   Catalog.getCatalog().getString("9X11"), 
   Catalog.getCatalog().getString("10X11"), 
   Catalog.getCatalog().getString("15X11"), 
   Catalog.getCatalog().getString("Envelope Invite"), 
   Catalog.getCatalog().getString("Letter Extra"), 
   Catalog.getCatalog().getString("Legal Extra"), 
   Catalog.getCatalog().getString("Tabloid Extra"), 
   Catalog.getCatalog().getString("A4 Extra"), 
   Catalog.getCatalog().getString("Letter Transverse"), 
   Catalog.getCatalog().getString("A4 Transverse"), 
   Catalog.getCatalog().getString("Letter Extra Transverse"), 
   Catalog.getCatalog().getString("SuperA"), 
   Catalog.getCatalog().getString("SuperB"), 
   Catalog.getCatalog().getString("Letter Plus"), 
   Catalog.getCatalog().getString("A4 Plus"), 
   Catalog.getCatalog().getString("A5 Transverse"), 
   Catalog.getCatalog().getString("B5 Transverse"), 
   Catalog.getCatalog().getString("A3 Extra"), 
   Catalog.getCatalog().getString("A5 Extra"), 
   Catalog.getCatalog().getString("B5 Extra"), 
   Catalog.getCatalog().getString("A2"), 
   Catalog.getCatalog().getString("A3 Transverse"), 
   Catalog.getCatalog().getString("A3 Extra Transverse")
   };

   /**
    * The paper values in the same order as stylenames, so index 8 pairs "A4" with PAPER_A4.
    * Entries are typed as Object so that BasePropertyEditor can receive them in the same form as
    * the boxed Integer options the other editors here pass.
    */
   static Object[] styleopts = {
      StyleConstants.PAPER_LETTER,   
      StyleConstants.PAPER_LETTERSMALL,
      StyleConstants.PAPER_TABLOID,
      StyleConstants.PAPER_LEDGER,
      StyleConstants.PAPER_LEGAL,
      StyleConstants.PAPER_STATEMENT,
      StyleConstants.PAPER_EXECUTIVE,
      StyleConstants.PAPER_A3,
      StyleConstants.PAPER_A4,
      StyleConstants.PAPER_A4SMALL,
      StyleConstants.PAPER_A5,
      StyleConstants.PAPER_B4,
      StyleConstants.PAPER_B5,
      StyleConstants.PAPER_FOLIO,
      StyleConstants.PAPER_QUARTO,
      StyleConstants.PAPER_10X14,
      StyleConstants.PAPER_11X17,
      StyleConstants.PAPER_NOTE,
      StyleConstants.PAPER_ENV_9,
      StyleConstants.PAPER_ENV_10,
      StyleConstants.PAPER_ENV_11,
      StyleConstants.PAPER_ENV_12,
      StyleConstants.PAPER_ENV_14,
      StyleConstants.PAPER_CSHEET,
      StyleConstants.PAPER_DSHEET,
      StyleConstants.PAPER_ESHEET,
      StyleConstants.PAPER_ENV_DL,
      StyleConstants.PAPER_ENV_C5,
      StyleConstants.PAPER_ENV_C3,
      StyleConstants.PAPER_ENV_C4,
      StyleConstants.PAPER_ENV_C6,
      StyleConstants.PAPER_ENV_C65,
      StyleConstants.PAPER_ENV_B4,
      StyleConstants.PAPER_ENV_B5,
      StyleConstants.PAPER_ENV_B6,
      StyleConstants.PAPER_ENV_ITALY,
      StyleConstants.PAPER_ENV_MONARCH,
      StyleConstants.PAPER_ENV_PERSONAL,
      StyleConstants.PAPER_FANFOLD_US,
      StyleConstants.PAPER_FANFOLD_STD_GERMAN,
      StyleConstants.PAPER_FANFOLD_LGL_GERMAN,
      StyleConstants.PAPER_ISO_B4,
      StyleConstants.PAPER_JAPANESE_POSTCARD,
      StyleConstants.PAPER_9X11,
      StyleConstants.PAPER_10X11,
      StyleConstants.PAPER_15X11,
      StyleConstants.PAPER_ENV_INVITE,
      StyleConstants.PAPER_LETTER_EXTRA,
      StyleConstants.PAPER_LEGAL_EXTRA,
      StyleConstants.PAPER_TABLOID_EXTRA,
      StyleConstants.PAPER_A4_EXTRA,
      StyleConstants.PAPER_LETTER_TRANSVERSE,
      StyleConstants.PAPER_A4_TRANSVERSE,
      StyleConstants.PAPER_LETTER_EXTRA_TRANSVERSE,
      StyleConstants.PAPER_A_PLUS,
      StyleConstants.PAPER_B_PLUS,
      StyleConstants.PAPER_LETTER_PLUS,
      StyleConstants.PAPER_A4_PLUS,
      StyleConstants.PAPER_A5_TRANSVERSE,
      StyleConstants.PAPER_B5_TRANSVERSE,
      StyleConstants.PAPER_A3_EXTRA,
      StyleConstants.PAPER_A5_EXTRA,
      StyleConstants.PAPER_B5_EXTRA,
      StyleConstants.PAPER_A2,
      StyleConstants.PAPER_A3_TRANSVERSE,
      StyleConstants.PAPER_A3_EXTRA_TRANSVERSE
   };
}
