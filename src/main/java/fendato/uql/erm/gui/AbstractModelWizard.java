package fendato.uql.erm.gui;

import fendato.uql.erm.XDataModel;

/**
 * AbstractModelWizard is the base class of wizards that create and edit an model.
 * This class assumes the first step is used to specify the model name and
 * description.
 */
public abstract class AbstractModelWizard extends NameDescriptionWizard {
    /**
     * Create an instance of AbstractModelWizard.
     */
    public AbstractModelWizard(String name, String[] labels) throws Exception {
        super(name, labels);
    }

    /**
     * Get the model to work with.
     */
    public XDataModel getDataModel() {
        // Returns null until setDataModel has been called; this class never assigns the model
        // itself.
        return dmodel;
    }
    
    /**
     * Set the model to work with.
     */
    public void setDataModel(XDataModel dmodel) {
        this.dmodel = dmodel;  
    }
    
    private XDataModel dmodel;
}
