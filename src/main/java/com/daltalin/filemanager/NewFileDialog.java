package com.daltalin.filemanager;

import android.widget.EditText;
import android.widget.Toast;

import com.daltalin.app.core.AppContext;
import com.daltalin.app.ui.Dialog;

import java.io.File;
import java.io.IOException;

/**
 * Asks for a name and creates an empty file, or a folder in folder mode, in {@link #getPath()}.
 * A name that is already taken is refused and the dialog stays open.
 */
public class NewFileDialog extends Dialog {

    public static final int FILE_MODE = 0;
    public static final int FOLDER_MODE = 1;

    private final EditText nameView;
    private String path;
    private int mode;
    private FileManager.OnFileOperationFinishedListener onFileOperationFinishedListener;

    public NewFileDialog(AppContext context) {
        super(context);
        nameView = new EditText(context);
        nameView.setSingleLine(true);
        setContent(nameView);
        setPositiveButtonText("Create");
        setMode(FILE_MODE);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        setTitle(mode == FOLDER_MODE ? "New folder" : "New file");
    }

    public FileManager.OnFileOperationFinishedListener getOnFileOperationFinishedListener() {
        return onFileOperationFinishedListener;
    }

    public void setOnFileOperationFinishedListener(FileManager.OnFileOperationFinishedListener listener) {
        onFileOperationFinishedListener = listener;
    }

    @Override
    public void onPositiveButtonClicked() {
        String name = nameView.getText().toString();
        if (name.trim().isEmpty()) {
            Toast.makeText(getContext(), "Name can't be empty", Toast.LENGTH_LONG).show();
            return;
        }
        File file = new File(path, name);
        if (file.exists()) {
            Toast.makeText(getContext(), "Name already taken", Toast.LENGTH_LONG).show();
            return;
        }
        boolean created;
        try {
            created = mode == FOLDER_MODE ? file.mkdir() : file.createNewFile();
        } catch (IOException e) {
            created = false;
        }
        if (!created) {
            Toast.makeText(getContext(), "Couldn't create " + name, Toast.LENGTH_LONG).show();
            return;
        }
        if (onFileOperationFinishedListener != null) onFileOperationFinishedListener.onFileOperationFinished();
        close();
    }
}
