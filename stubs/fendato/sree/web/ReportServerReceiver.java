package fendato.sree.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the report server the designer sends to (report deployments and bug reports),
 * which can't be had here: a small HTTP receiver on this machine that stores each request's
 * query and body as a file in a folder and answers "OK" with what it stored. Start it with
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
         File file = new File(dir, "request" + System.nanoTime() + ".dat");
         Files.write(file.toPath(), body);
         Files.write(new File(file.getPath() + ".query").toPath(),
                     (ex.getRequestURI().getPath() + "?" + (query == null ? "" : query))
                     .getBytes("UTF-8"));
         byte[] answer = ("OK " + body.length + " bytes stored as " + file.getName())
            .getBytes("UTF-8");
         ex.sendResponseHeaders(200, answer.length);

         try(OutputStream out = ex.getResponseBody()) {
            out.write(answer);
         }
      });
      server.start();
      return server;
   }
}
