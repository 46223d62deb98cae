/*
 * Called when PrefsPortlet's preferences are stored. size, or "0" when unset, is trimmed and
 * parsed, so " 12 " passes while "12.5" throws ValidatorException naming size as the failed key.
 */
package example;

import java.util.Collections;

import javax.portlet.PortletPreferences;
import javax.portlet.PreferencesValidator;
import javax.portlet.ValidatorException;

/**
 * Preferences validator of PrefsPortlet: "size" must be a whole number.
 */
public class SizeValidator implements PreferencesValidator {

    public void validate(PortletPreferences preferences) throws ValidatorException {
        String size = preferences.getValue("size", "0");
        try {
            Integer.parseInt(size.trim());
        } catch (NumberFormatException e) {
            throw new ValidatorException("size must be a number: " + size,
                Collections.singletonList("size"));
        }
    }
}
