/*
 * Sends one asset tree model to the analyzer context. The search flag, fixed at construction,
 * picks which of the context's two setters receives it.
 */
package fendato.report.composition.command;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.AssetCommand;
import fendato.report.composition.AssetTreeModel;

/**
 * Sets the model of the asset tree, or of the search result.
 */
public class SetTreeModelCommand extends AssetCommand {
   public SetTreeModelCommand(AssetTreeModel model, boolean search) {
      this.model = model;
      this.search = search;
   }

   public AssetTreeModel getModel() {
      return model;
   }

   /**
    * With search true the model goes to setSearchResult, with false to setTreeModel; each
    * execution calls only one of the two setters.
    */
   public void execute(AnalyzerContext context) {
      if(search) {
         context.setSearchResult(model);
      }
      else {
         context.setTreeModel(model);
      }
   }

   private AssetTreeModel model;
   private boolean search;
}
