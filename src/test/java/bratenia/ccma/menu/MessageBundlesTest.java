/*
 * Checks by reflection that each of three message classes has at least one public static String
 * field, and that none of those fields is null or starts with the missing-text prefix.
 */
package bratenia.ccma.menu;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import bratenia.ccma.common.TableMessages;
import bratenia.ccma.converter.ConverterMessages;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Every public static String field of the NLS classes holds its bundle text. */
class MessageBundlesTest {

    @ParameterizedTest
    @ValueSource(classes = {Messages.class, TableMessages.class, ConverterMessages.class})
    void everyFieldHoldsItsText(Class<?> messages) throws IllegalAccessException {
        int count = 0;
        for (Field field : messages.getDeclaredFields()) {
            if (Modifier.isPublic(field.getModifiers()) && Modifier.isStatic(field.getModifiers())
                    && field.getType() == String.class) {
                // get(null) is allowed because only static fields reach this line.
                String text = (String) field.get(null);
                assertNotNull(text, field.getName());
                assertFalse(text.startsWith("NLS missing message"), text);
                count++;
            }
        }
        // Without this count, a class with no matching field would pass without checking anything.
        assertNotEquals(0, count);
    }
}
