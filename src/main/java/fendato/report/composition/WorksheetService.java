package fendato.report.composition;

import fendato.uql.asset.AssetRepository;

/**
 * The worksheet service processes the asset events of an analyzer and
 * answers each with an asset command for the analyzer to execute.
 */
public interface WorksheetService {
   /**
    * Process an event.
    * @param event the event sent by the analyzer.
    * @param user the user sending it, null for the local user.
    */
   public AssetCommand process(AssetEvent event, String user);

   /**
    * Get the repository that stores the assets.
    */
   public AssetRepository getAssetRepository();
}
