package de.braretix.onx.common.shared.server.util;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;

public class Filenames {

    /**
     * Shortens the given filename towards the given limit. Every dot separated
     * part is shortened proportionally, but not below a minimal part length; if
     * that is not enough, the filename is simply cut off at the limit.
     * 
     * @param filename
     *            the name of the file.
     * @param limit
     *            maximum number of characters.
     * @return the limited filename.
     */
    @Nonnull
    public static String limitFilenameLength(@Nonnull String filename, int limit) {
        // Names already within the limit are returned untouched.
        int totalCharsToDelete = filename.length() - limit;
        if (totalCharsToDelete <= 0) {
            return filename;
        }
        Iterable<String> split = Splitter.on('.').split(filename);

        // find the minimal part length all parts will reduced to
        int minPartLength = 6;
        int totalRemovableChars = 0;
        // Lowers the floor step by step from 5 to 3, stopping once enough characters are
        // removable. The starting value 6 itself is never tried.
        while (minPartLength > 3 && totalRemovableChars < totalCharsToDelete) {
            minPartLength--;
            totalRemovableChars = 0;
            for (String part : split) {
                if (part.length() > minPartLength) {
                    int removableChars = part.length() - minPartLength;
                    totalRemovableChars += removableChars;
                }
            }
        }
        // Even at floor 3 too little is removable, so the name is hard-cut at the limit, which may
        // drop the extension.
        if (totalRemovableChars < totalCharsToDelete) {
            return filename.substring(0, limit);
        }
        List<String> limitedParts = Lists.newLinkedList();
        for (String part : split) {
            // Parts shorter than the floor are kept whole, as is everything once nothing remains
            // to delete.
            if (part.length() < minPartLength || totalCharsToDelete <= 0) {
                limitedParts.add(part);
            } else {
                int removableChars = part.length() - minPartLength;
                // calculate the part length relative to the total chars deleted.
                int charsToDelete = Math.min(
                    removableChars,
                    // rounded division trick: (num + denom/2) / denom
                    (removableChars * totalCharsToDelete + totalRemovableChars / 2) / totalRemovableChars);
                // Example: "report_final.backup.txt" (23) at limit 18 picks floor 5 with 8
                // removable. report_final loses (7*5+4)/8 = 4, backup loses 1, and txt is kept,
                // giving "report_f.backu.txt".
                limitedParts.add(part.substring(0, part.length() - charsToDelete));
                totalCharsToDelete -= charsToDelete;
                // Taking this part's share out of both totals lets later parts absorb the rounding
                // of earlier ones.
                totalRemovableChars -= removableChars;
            }
        }
        return Joiner.on('.').join(limitedParts);
    }

    /**
     * Replaces every <tt>tilde</tt> character by the user's home directory.
     */
    @Nonnull
    public static String replaceTildeByUserHome(@Nonnull String s) {
        // Every tilde anywhere in the string is replaced, not only a leading one.
        return s.replace("~", System.getProperty("user.home"));
    }
}
