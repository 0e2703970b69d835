package fendato.uql.object.gui;

import fendato.uql.util.gui.HierQueryProperty;

/**
 * ObjectQueryProperty is a property panel for object query.
 *
 */
public class ObjectQueryProperty extends HierQueryProperty {
}
