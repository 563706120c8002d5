/*
 * Builds a SettingObject on the application context and registers classes whose methods carry
 * @PreferenceOption. A key joins the annotation path and the member name without a leading "set",
 * so setTextSize under "Editor" gives "Editor.TextSize". A value reads back as its default until
 * one is set. Listeners and the configured flag are checked after storeDefaults.
 */
package com.daltalin.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.PossibleIntegers;
import unnamed.PreferenceOption;

@RunWith(RobolectricTestRunner.class)
public class SettingObjectTest {

    /** Settings as the editor windows mark them: a setter, and a choice a subclass marks again. */
    static class Editor {
        @PreferenceOption(path = "Editor", defaultInteger = 16)
        public void setTextSize(int size) {}

        /**
         * The choices are listed as strings.
         */
        @PossibleIntegers(possibleStrings = {"Tabs", "Spaces"})
        @PreferenceOption(path = "Editor.C", defaultString = "Spaces")
        public void IndentationType(String type) {}
    }

    static class CppEditor extends Editor {
        @PossibleIntegers(possibleStrings = {"Tabs", "Spaces"})
        @PreferenceOption(path = "Editor.C++", defaultString = "Spaces")
        @Override public void IndentationType(String type) {}
    }

    private final SettingObject settings = new SettingObject(RuntimeEnvironment.getApplication());

    @Test
    public void keysNameThePathAndTheMemberAsTheSubclassMarksIt() {
        // Only the subclass is added. Its overriding method's mark wins, so the choice is keyed
        // under Editor.C++ and nothing exists under Editor.C. The inherited setter still gives
        // Editor.TextSize.
        settings.addSettingClass(CppEditor.class);

        // The value is the default of 16 without anything having been stored.
        assertEquals(16, settings.find("Editor.TextSize").getValue());
        assertEquals(Arrays.asList("Tabs", "Spaces"), settings.find("Editor.C++.IndentationType").getPossibleValues());
        assertNull(settings.find("Editor.C.IndentationType"));
    }

    @Test
    public void aStoredValueTellsTheListenersAndCountsAsConfigured() {
        settings.addSettingClass(Editor.class);
        AtomicReference<SettingObject> changed = new AtomicReference<>();
        settings.addListener(changed::set);
        assertFalse(settings.isConfigured());

        settings.find("Editor.TextSize").setValue(20);
        settings.storeDefaults();

        // By the time storeDefaults returns, the listener has been given the setting that changed,
        // and it reads 20.
        assertEquals(20, changed.get().getValue());
        // A setting never set reads its default "Spaces".
        assertEquals("Spaces", settings.find("Editor.C.IndentationType").getValue());
        assertTrue(settings.isConfigured());
    }
}
