package com.daltalin.browser;

import android.view.View;

import com.daltalin.app.core.AppContext;
import com.daltalin.app.ui.Dialog;

import java.io.File;

import unnamed.BackButtonClickListener;
import unnamed.Checks;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BrowserDialog extends Dialog implements BrowserView.OnTitleReceivedListener, BrowserView.OnPageLoadingListener, BrowserView.OnPageLoadedListener {
    
    /**
     * Marked transient because a view is bound to a live context and is not serializable.
     */
    public final transient BrowserView browserView;
    public static final BrowserDialog.Companion Companion = new BrowserDialog.Companion(null);
    public static final long serialVersionUID = 0L;
    
    @Override
    public void onPageLoaded(String url) {
        Checks.checkParameterNotNull(url, "url");
        enableProgressBar(false);
    }
    
    @Override
    public void onPageLoading(String url) {
        Checks.checkParameterNotNull(url, "url");
        enableProgressBar(true);
    }
    
    @Override
    public void onTitleReceived(String title) {
        Checks.checkParameterNotNull(title, "title");
        setTitle(title);
    }
    public BrowserDialog(AppContext appContext) {
        super(appContext);
        Checks.checkParameterNotNull(appContext, "appContext");
        enableActionBar();
        setTitle("Browser");
        this.browserView = new BrowserView(this.getContext());
        // The dialog registers itself for all three events, so the title and progress bar follow
        // the page from the first load on.
        this.browserView.setOnTitleReceivedListener(this);
        this.browserView.setOnPageLoadingListener(this);
        this.browserView.setOnPageLoadedListener(this);
        this.setContent(this.browserView);
        View backButton = this.getActionBar().getBackButton();
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new BackButtonClickListener(this));
    }

    public final BrowserView getBrowserView() {
        return this.browserView;
    }

    public final void setUrl(String url) {
        Checks.checkParameterNotNull(url, "url");
        browserView.loadUrl(url);
    }
    
    public final void setFile(String path) {
        Checks.checkParameterNotNull(path, "path");
        this.setUrl("file://" + path);
    }
    
    public final void open(String url) {
        Checks.checkParameterNotNull(url, "url");
        // The load starts before the dialog is shown.
        this.setUrl(url);
        this.open();
    }
    
    public final void setFile(File file) {
        Checks.checkParameterNotNull(file, "file");
        String absolutePath = file.getAbsolutePath();
        Checks.checkExpressionNotNull(absolutePath, "file.absolutePath");
        // An absolute path starts with a slash, which gives the three-slash file URL form.
        this.setFile(absolutePath);
    }
    
    public final void open(File file) {
        Checks.checkParameterNotNull(file, "file");
        this.setFile(file);
        this.open();
    }
    
    public static final class Companion {
        public Companion() {}
        
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
    
}
