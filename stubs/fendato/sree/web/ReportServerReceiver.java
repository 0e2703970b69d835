package fendato.sree.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import fendato.util.Catalog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the report server the designer sends to (report deployments and bug reports),
 * which can't be had here: a small HTTP receiver on this machine. A deploy request (op=Deploy,
 * the designer's deploy dialog) is a zip of the report (report.srt), its subreports and the
 * registries chosen; the receiver stores its files in deploy/FOLDER/REPORT under its folder,
 * with the request's other values (not the password) in request.properties, and answers the
 * server's text of a deployed report, or of a report that exists when the request does not
 * force a replace. Any other request's query and body are stored as a file in the folder and
 * answered "OK" with what was stored. Start it with
 * {@code java fendato.sree.web.ReportServerReceiver [port] [folder]} and point the designer at
 * it (the deploy dialog's server URL; the setting bug.report.url for bug reports), e.g.
 * http://localhost:8089/deploy.
 */
public class ReportServerReceiver {
   public static void main(String[] args) throws Exception {
      int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
      File dir = new File(args.length > 1 ? args[1] : "received");
      start(port, dir);
      System.out.println("Receiving on http://localhost:" + port + "/ into " + dir);
   }

   /**
    * Start a receiver on a port (0 for a free one) storing into a folder.
    */
   public static HttpServer start(int port, final File dir) throws Exception {
      dir.mkdirs();
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
      server.createContext("/", (HttpExchange ex) -> {
         byte[] body;

         try(InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
         }

         String query = ex.getRequestURI().getRawQuery();
         Map<String, String> params = getParameters(query);
         byte[] answer;

         if("Deploy".equals(params.get("op"))) {
            answer = (deploy(dir, params, body) + "\n").getBytes("UTF-8");
         }
         else {
            File file = new File(dir, "request" + System.nanoTime() + ".dat");
            Files.write(file.toPath(), body);
            Files.write(new File(file.getPath() + ".query").toPath(),
                        (ex.getRequestURI().getPath() + "?" + (query == null ? "" : query))
                        .getBytes("UTF-8"));
            answer = ("OK " + body.length + " bytes stored as " + file.getName())
               .getBytes("UTF-8");
         }

         ex.sendResponseHeaders(200, answer.length);

         try(OutputStream out = ex.getResponseBody()) {
            out.write(answer);
         }
      });
      server.start();
      return server;
   }

   /**
    * Store a deployed report's files; give the answer's text.
    */
   private static String deploy(File dir, Map<String, String> params, byte[] body)
      throws java.io.IOException
   {
      String folder = params.getOrDefault("folder", "/");
      File target = new File(new File(dir, "deploy" + (folder.equals("/") ? "" : "/" + folder)),
                             params.getOrDefault("report", ""));

      if(!target.getCanonicalPath().startsWith(new File(dir, "deploy").getCanonicalPath() +
                                               File.separator))
      {
         return "Deployment failed: not a report path: " + folder + "/" + params.get("report");
      }

      if(new File(target, "report.srt").exists() && !"true".equals(params.get("force"))) {
         return Catalog.getCatalog().getString("viewer.replet.deploy.exists");
      }

      Map<String, byte[]> files = new HashMap<>();

      try(ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body))) {
         for(ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            files.put(entry.getName().replaceAll("[^A-Za-z0-9._-]", "_"), zip.readAllBytes());
         }
      }

      if(!files.containsKey("report.srt")) {
         return "Deployment failed: the request holds no report.srt";
      }

      target.mkdirs();

      for(Map.Entry<String, byte[]> file : files.entrySet()) {
         Files.write(new File(target, file.getKey()).toPath(), file.getValue());
      }

      Properties props = new Properties();
      props.putAll(params);
      props.remove("password");

      try(OutputStream out = new FileOutputStream(new File(target, "request.properties"))) {
         props.store(out, null);
      }

      return Catalog.getCatalog().getString("viewer.replet.deploy.success");
   }

   private static Map<String, String> getParameters(String query) {
      Map<String, String> params = new HashMap<>();

      for(String pair : query == null ? new String[0] : query.split("&")) {
         int idx = pair.indexOf('=');

         if(idx > 0) {
            params.put(URLDecoder.decode(pair.substring(0, idx), StandardCharsets.UTF_8),
                       URLDecoder.decode(pair.substring(idx + 1), StandardCharsets.UTF_8));
         }
      }

      return params;
   }
}
