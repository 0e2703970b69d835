package fendato.uql.soap.gui;

import fendato.uql.util.gui.HierQueryProperty;

/**
 * SoapQueryProperty is the query property dialog for a SOAP query.
 *
 */
public class SoapQueryProperty extends HierQueryProperty {
}
