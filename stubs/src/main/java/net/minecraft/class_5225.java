// Stand-in for Minecraft's class_5225 (the text handler that measures and wraps text): only the
// members this mod calls. It measures with the text renderer's fixed advance per character.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5225 {
    private final class_327 font;

    class_5225(class_327 font) {
        this.font = font;
    }

    /** Wraps a text to lines no wider than the width, breaking at spaces where it can; a text keeps its colour. */
    public List<class_5348> method_27495(class_5348 text, int width, class_2583 style) {
        List<class_5348> lines = new ArrayList<>();
        for (String line : wrap(text.getString(), width)) {
            if (text instanceof class_2561 styled) lines.add(class_2561.method_43470(line).method_54663(styled.color()));
            else lines.add(class_5348.method_29430(line));
        }
        return lines;
    }

    /** Wraps a string to lines no wider than the width. */
    public List<class_5348> method_27498(String text, int width, class_2583 style) {
        List<class_5348> lines = new ArrayList<>();
        for (String line : wrap(text, width)) lines.add(class_5348.method_29430(line));
        return lines;
    }

    /** Splits at line breaks, then fills each line word by word; a word wider than the width is cut. */
    List<String> wrap(String text, int width) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (font.method_1727(candidate) <= width) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (!line.isEmpty()) lines.add(line.toString());
                line.setLength(0);
                String rest = word;
                while (font.method_1727(rest) > width) {
                    String head = font.method_27523(rest, width);
                    if (head.isEmpty()) head = rest.substring(0, rest.offsetByCodePoints(0, 1));
                    lines.add(head);
                    rest = rest.substring(head.length());
                }
                line.append(rest);
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
