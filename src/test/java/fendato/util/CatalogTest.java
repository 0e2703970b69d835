/*
 * Walks every .java file under src/main/java, relative to the working directory, and finds
 * getString calls whose first argument is a string literal or literals joined by +. It joins the
 * pieces into a key. Only keys shaped like dotted words are checked. A key counts as missing when
 * Catalog.getString returns it unchanged, and all missing keys are collected so that one failure
 * lists them all.
 */
package fendato.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Every dotted key that the code passes as a literal to getString has its text in the bundle.
 */
public class CatalogTest {
   @Test
   public void everyLiteralKeyHasText() throws Exception {
      // a literal, or literals joined by +, as the first argument
      Pattern call = Pattern.compile("getString\\(\\s*(\"[^\"]*\"(?:\\s*\\+\\s*\"[^\"]*\")*)");
      // "report.title" matches; a plain word such as "Save" is not checked.
      Pattern dotted = Pattern.compile("\\w+(\\.\\w+)+");
      Set<String> missing = new TreeSet<>();
      List<Path> files;

      try(Stream<Path> walk = Files.walk(Paths.get("src/main/java"))) {
         files = walk.filter(f -> f.toString().endsWith(".java")).collect(Collectors.toList());
      }

      for(Path file : files) {
         Matcher m = call.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));

         while(m.find()) {
            // For example, "report." + "title" becomes report.title once the joins and quotes are
            // removed.
            String key = m.group(1).replaceAll("\"\\s*\\+\\s*\"", "").replace("\"", "");

            if(dotted.matcher(key).matches() && Catalog.getString(key).equals(key)) {
               missing.add(key);
            }
         }
      }

      // The TreeSet keeps the missing keys sorted, so the failure message lists them
      // alphabetically.
      assertEquals(Set.of(), missing);
   }
}
