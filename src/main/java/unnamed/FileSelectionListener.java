/*
 * Adapts a Kotlin function to FileDialog's file-selected listener: it passes each selected file to
 * the function and returns the function's Boolean result as the listener's answer.
 */
package unnamed;

import com.daltalin.filemanager.FileDialog;

import java.io.File;

import kotlin.jvm.functions.Function1;

public final class FileSelectionListener implements FileDialog.OnFileSelectedListener {

    public final Function1<? super File, Boolean> callback;

    public FileSelectionListener(Function1<? super File, Boolean> function1) {
        this.callback = function1;
    }

    @Override
    public boolean onFileSelected(File file) {
        Checks.checkNotNullParameter(file, "file");
        return ((Boolean) this.callback.invoke(file)).booleanValue();
    }
}
