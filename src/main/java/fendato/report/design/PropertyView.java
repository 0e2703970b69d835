package fendato.report.design;

import fendato.report.TableDataPath;

import java.beans.PropertyChangeListener;
import java.util.Enumeration;

/**
 * PropertyView is the interface for a component that can be added to
 * PropertyViewPanel.
 * 
 */
public interface PropertyView {
  /**
   * Set the DesignView that contains the design content.
   */
  void setDesignView(DesignView context);

  /**
   * Populate the content of this view.
   */
  void populate();

  /**
   * Update the content of this view.
   */
  boolean update();

  /**
   * Check if this view supports editing.
   */
  boolean supportsEditing();

  /**
   * Check if this view should be hidden if editing is disabled.
   */
  boolean hideIfDisabled();

  /**
   * Check if properties are defined for the selected context.
   */
  boolean isPropertyDefined();
  
  /**
   * Get the data paths of the properties.
   */
  Enumeration getPropertyDataPaths();
  
  /**
   * Deletes the PropertyDefinition associated with the given TableDataPath.
   */
  void removeProperty(TableDataPath path);
  
  /**
   * Set the current data path.
   */
  void setCurrentDataPath(TableDataPath path);
  
  /**
   * Gets the current selected data path.
   */
  TableDataPath getCurrentDataPath();

  /**
   * Add property change listener.
   */
  void addPropertyChangeListener(PropertyChangeListener l);
}
