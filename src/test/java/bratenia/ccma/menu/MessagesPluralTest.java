/*
 * Checks how Messages splits a template into its one-item and many-item forms.
 */
package bratenia.ccma.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** singular, plural and pluralize pick the one-item or the many-item form. */
class MessagesPluralTest {

    /**
     * The text before <->> is the singular form and the text after it the plural; a template
     * without <->> gives itself back from all three calls.
     */
    private static final String TWO_FORMS = "Finished one file.<->>Finished %d of %d files.";

    @Test
    void templateWithTwoForms() {
        assertEquals("Finished one file.", Messages.singular(TWO_FORMS));
        assertEquals("Finished %d of %d files.", Messages.plural(TWO_FORMS));
        assertEquals("Finished one file.", Messages.pluralize(TWO_FORMS, false));
        assertEquals("Finished %d of %d files.", Messages.pluralize(TWO_FORMS, true));
    }

    @Test
    void templateWithOneForm() {
        assertEquals("Batch Edit", Messages.singular("Batch Edit"));
        assertEquals("Batch Edit", Messages.plural("Batch Edit"));
        assertEquals("Batch Edit", Messages.pluralize("Batch Edit", true));
        assertEquals("Batch Edit", Messages.pluralize("Batch Edit", false));
    }
}
