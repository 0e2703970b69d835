package fendato.report.design;

import java.awt.Image;

/**
 * PropertyViewAction stores information about an action displayed on
 * the property view tab panel.
 * 
 */
class PropertyViewAction {
  /**
   * Instances are immutable. The action string names the command, for example "apply" or
   * "collapse".
   */
  public PropertyViewAction(String tip, String action, Image icon) {
    this.tip = tip;
    this.action = action;
    this.icon = icon;
  }

  public String getTip() {
    return tip;
  }

  public String getAction() {
    return action;
  }

  public Image getIcon() {
    return icon;
  }

  private String tip;
  private String action;
  private Image icon;
}
