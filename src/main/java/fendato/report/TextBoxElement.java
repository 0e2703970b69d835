package fendato.report;

/**
 * A text box: a text in a box with a border, of a set size or sized by its text.
 */
public interface TextBoxElement extends TextElement {
   public int getBorder();
   public void setBorder(int border);
}
