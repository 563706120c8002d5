/*
 * Maps a document URI to a language-specific editor window and opens documents delivered by VIEW
 * and EDIT intents. receive first reuses any open editor whose URI equals the incoming one.
 * Otherwise it asks createEditorWindow for a window chosen by file extension. When no enabled
 * editor fits a file: URI, it runs the external `file -L` command and picks a shell-script or
 * plain text editor from its output. getSettingClasses lists the same editor classes, and any
 * exception in receive is printed and reported as false.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import com.daltalin.app.core.AppContext;
import com.daltalin.app.core.IntentReceiver;
import com.daltalin.editor.EditorWindow;
import com.daltalin.editor.alif.AlifEditorWindow;
import com.daltalin.editor.c.CEditorWindow;
import com.daltalin.editor.cpp.CppEditorWindow;
import com.daltalin.editor.csharp.CSharpEditorWindow;
import com.daltalin.editor.css.CSSEditorWindow;
import com.daltalin.editor.groovy.GroovyEditorWindow;
import com.daltalin.editor.java.JavaEditorWindow;
import com.daltalin.editor.javacc.JavaCCEditorWindow;
import com.daltalin.editor.javascript.JavaScriptEditorWindow;
import com.daltalin.editor.kotlin.KotlinEditorWindow;
import com.daltalin.editor.markup.HtmlEditorWindow;
import com.daltalin.editor.markup.XmlEditorWindow;
import com.daltalin.editor.objectivec.ObjectiveCEditorWindow;
import com.daltalin.editor.python.PythonEditorWindow;
import com.daltalin.editor.shellscript.ShellScriptEditorWindow;
import com.daltalin.editor.swift.SwiftEditorWindow;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import kotlin.text.Regex;

@AppFilter(id = {"com.example.jsconsole", "com.example.pyconsole", "com.example.filemanager"})
public final class EditorRegistry extends MenuContributor implements IntentReceiver {
    public EditorRegistry(AppContext context) {
        super(context);
        Checks.checkNotNullParameter(context, "context");
    }

    // Tests the extension from UriAccess.getExtension in a fixed order, and the first match wins,
    // so order matters. "h" and "C" already match the C++ pattern, so only "m" and "mm" reach
    // ObjectiveCEditorWindow. Kotlin Regex.matches must match the whole extension. For example,
    // "gradle" fails the equality tests and "kt|kts", then matches "groovy|gradle". "json" opens
    // the JavaScript editor, and "php5" matches "php\\d?" for the HTML editor. An extension that
    // matches nothing yields null.
    public final EditorWindow createEditorWindow(Uri uri) {
        Checks.checkNotNullParameter(uri, "uri");

        String type = UriAccess.getExtension(getContext(), uri);

        return Checks.areEqual((Object) type, (Object) "txt") ? new EditorWindow(uri)
            : Checks.areEqual((Object) type, (Object) "أليفة") ? new AlifEditorWindow(uri)
                : Checks.areEqual((Object) type, (Object) "java") ? new JavaEditorWindow(uri)
                    : Checks.areEqual((Object) type, (Object) "jj") ? new JavaCCEditorWindow(uri)
                        : new Regex("kt|kts").matches(type) ? new KotlinEditorWindow(uri)
                            : new Regex("groovy|gradle").matches(type)
                                ? new GroovyEditorWindow(uri)
                                : Checks.areEqual((Object) type, (Object) "c") ? new CEditorWindow(uri)
                                    : new Regex("cpp|cc|cxx|C|c\\+\\+|h|hpp|hh|h\\+\\+|hxx").matches(type)
                                        ? new CppEditorWindow(uri)
                                        : Checks.areEqual((Object) type, (Object) "cs") ? new CSharpEditorWindow(uri)
                                            : Checks.areEqual((Object) type, (Object) "js") || Checks.areEqual((Object) type, (Object) "json")
                                                ? new JavaScriptEditorWindow(uri)
                                                : Checks.areEqual((Object) type, (Object) "css")
                                                    ? new CSSEditorWindow(uri)
                                                    : Checks.areEqual((Object) type, (Object) "xml")
                                                        ? new XmlEditorWindow(uri)
                                                        : new Regex("html?|php\\d?|phps|php-s|pht"
                                                            + "|phtml")
                                                            .matches(type)
                                                            ? new HtmlEditorWindow(uri)
                                                            : new Regex("h|m|mm|C").matches(type)
                                                                ? new ObjectiveCEditorWindow(uri)
                                                                : Checks.areEqual((Object) type, (Object) "swift")
                                                                    ? new SwiftEditorWindow(uri)
                                                                    : Checks.areEqual((Object) type, (Object) "sh")
                                                                        ? new ShellScriptEditorWindow(
                                                                            uri)
                                                                        : Checks.areEqual((Object) type, (Object) "py")
                                                                            ? new PythonEditorWindow(
                                                                                uri) : null;
    }

    // Lists the base EditorWindow plus every specific editor createEditorWindow can build, 17
    // classes in all, matching the 17 classes that method can return.
    @Override public List<Class<?>> getSettingClasses() {
        return kotlin.collections.CollectionsKt.listOf(new Class<?>[] {
            EditorWindow.class, JavaEditorWindow.class, JavaCCEditorWindow.class,
            AlifEditorWindow.class, KotlinEditorWindow.class, GroovyEditorWindow.class,
            CEditorWindow.class, CppEditorWindow.class, CSharpEditorWindow.class,
            JavaScriptEditorWindow.class, CSSEditorWindow.class, HtmlEditorWindow.class,
            XmlEditorWindow.class, ObjectiveCEditorWindow.class, ShellScriptEditorWindow.class,
            SwiftEditorWindow.class, PythonEditorWindow.class
        });
    }

    @ReceiverFilter(action = {
        "android.intent.action.VIEW", "android.intent.action.EDIT"
    }) @Override public final boolean receive(Intent intent) {
        Checks.checkNotNullParameter(intent, "intent");

        try {
            Uri uri = intent.getData();

            // Runs before the null check on uri, comparing by equality, so a second intent for an
            // already open document brings the existing window forward with addWindow instead of
            // opening a copy.
            for (EditorWindow w : getContext().findWindows(EditorWindow.class)) {
                if (Checks.areEqual(uri, w.getUri())) {
                    ThreadUtils.showMessage(getContext(), "Already open");
                    getContext().addWindow(w);
                    return true;
                }
            }

            // A missing data URI fails here and ends up in the catch block, returning false.
            Checks.checkNotNullExpressionValue(uri, "data");
            EditorWindow w = createEditorWindow(uri);
            // The chosen window opens only if ServiceFilter reports its class enabled; a null or
            // disabled choice falls through. Non-file schemes then stop with false, because the
            // sniffing below needs a filesystem path.
            if (w != null && ServiceFilter.isEnabled(getContext(), w.getClass())) {
                w.init(getContext());
                w.open();
                return true;
            } else if (!Checks.areEqual((Object) uri.getScheme(), (Object) "file")) {
                return false;
            }

            File file = new File(uri.getPath());
            AppContext.Companion companion = AppContext.Companion;

            // `file -L` follows symbolic links and describes the file's content; readText reads
            // stdout to the end, so this blocks until the command finishes writing.
            Process p = companion.startProcess(new String[] {"file", "-L", file.getPath()});

            InputStream inputStream = p.getInputStream();
            Checks.checkNotNullExpressionValue(inputStream, "process.inputStream");
            String out = kotlin.io.TextStreamsKt.readText(new java.io.InputStreamReader(inputStream));
            // Any shell interpreter path in the description counts as a script. If the shell
            // editor is disabled, the plain EditorWindow is used instead.
            if (kotlin.text.StringsKt.contains((CharSequence) out, (CharSequence) "/system/bin/sh", false)
                || kotlin.text.StringsKt.contains((CharSequence) out, (CharSequence) "/bin/sh", false)
                || kotlin.text.StringsKt.contains((CharSequence) out, (CharSequence) "/bin/bash", false)) {
                // shell script
                w = ServiceFilter.isEnabled(getContext(), ShellScriptEditorWindow.class)
                    ? new ShellScriptEditorWindow(uri) : new EditorWindow(uri);
                w.init(getContext());
                w.open();
                return true;
            } else if (kotlin.text.StringsKt.contains((CharSequence) out, (CharSequence) "ASCII", false)
                || kotlin.text.StringsKt.contains((CharSequence) out, (CharSequence) "UTF", false)) {
                // A description naming ASCII or UTF text opens the plain editor; any other output,
                // such as a binary description, leaves the method to return false.
                EditorWindow editor = new EditorWindow(uri);
                editor.init(getContext());
                editor.open();
                return true;
            }

            return false;
        } catch (Exception e) {
            // Failures such as the process not starting or a null data URI are printed and
            // reported as false rather than propagated.
            e.printStackTrace();
            return false;
        }
    }
}
