package com.gardavio.eng100.base;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * Layouts show words: no literal text, hint or title of three or more letters is a view's id name (e.g. "ReciteWords" on
 * btnReciteWords); option letters and short names such as "QQ" on its share button are words.
 */
public class LayoutTextsTest {
    private static final Pattern ID = Pattern.compile("@\\+id/(\\w+)");
    private static final Pattern TEXT = Pattern.compile("android:(?:text|hint|title)=\"([A-Za-z][A-Za-z0-9_]{2,})\"");

    @Test
    public void noTextIsAnIdName() throws IOException {
        List<String> shown = new ArrayList<>();
        try (Stream<Path> files = Files.list(Paths.get("src/main/res/layout"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String xml = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
                List<String> ids = new ArrayList<>();
                for (Matcher id = ID.matcher(xml); id.find(); ) {
                    ids.add(id.group(1).toLowerCase(Locale.ROOT));
                }
                for (Matcher text = TEXT.matcher(xml); text.find(); ) {
                    String word = text.group(1).toLowerCase(Locale.ROOT);
                    if (ids.stream().anyMatch(id -> id.endsWith(word))) {
                        shown.add(file.getFileName() + ": " + text.group(1));
                    }
                }
            }
        }
        assertEquals(new ArrayList<String>(), shown);
    }
}
