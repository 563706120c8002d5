/*
 * Watches a directory tree for file system changes with one FileObserver per directory and turns
 * each raw event into calls on per-file hooks of the outer instance. watchDirectoryTree builds the
 * observers, and each one starts watching as soon as it is constructed; stopWatchingAll stops them
 * and empties the shared list. Because every observer reports to the same outer instance, a
 * subclass sees the whole tree through one set of hooks.
 */
package unnamed;

import android.os.FileObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class DirectoryWatcher {
   public final File directory;
   public final ArrayList<FileEventObserver> observers;

   public DirectoryWatcher(File dir) {
      Checks.checkNotNullParameter(dir, "dir");
      this.directory = dir;
      this.observers = new ArrayList();
      // Checked after the fields are set; a path that is missing or names a plain file throws
      // IllegalArgumentException.
      if (!this.directory.isDirectory()) {
         throw new IllegalArgumentException(dir.getPath() + " is not a directory or doesn't exist");
      }
   }

   public final File getDirectory() {
      return this.directory;
   }

   public final void watchDirectoryTree() {
      this.observers.add(new FileEventObserver(this.directory));
      // A FileObserver reports only entries directly inside its own path, so each directory
      // FileSearch returns here gets its own observer; repeated calls append new observers without
      // checking the list.
      Iterator iterator = FileSearch.INSTANCE.findFiles(this.directory, ".*", FileSearch.INSTANCE.getDirectoryType()).iterator();

      while(iterator.hasNext()) {
         File file = (File)iterator.next();
         this.observers.add(new FileEventObserver(file));
      }

   }

   public final void stopWatchingAll() {
      Iterator iterator = this.observers.iterator();

      while(iterator.hasNext()) {
         ((DirectoryWatcher.FileEventObserver)iterator.next()).stopWatching();
      }

      this.observers.clear();
   }

   /**
    * Each hook receives the affected file; the empty non-final hooks can be overridden by a
    * subclass, while the final ones cannot be changed.
    */
   public void onAccess(File file) {
      Checks.checkNotNullParameter(file, "file");
   }

   public void onAttrib(File file) {
      Checks.checkNotNullParameter(file, "file");
   }

   public void onCreate(File file) {
      Checks.checkNotNullParameter(file, "file");
   }

   public void onDelete(File file) {
      Checks.checkNotNullParameter(file, "file");
   }

   public final void onMoveSelf(File file) {
   }

   public void onModify(File file) {
      Checks.checkNotNullParameter(file, "file");
   }

   public final void onMovedFrom(File file) {
      Checks.checkNotNullParameter(file, "file");
   }

   public final void onMovedTo(File file) {
      Checks.checkNotNullParameter(file, "file");
   }

   public final void onOpen(File file) {
      Checks.checkNotNullParameter(file, "file");
   }

   public void onCloseNoWrite(File file) {
      Checks.checkNotNullParameter(file, "file");
   }

   public void onCloseWrite(File file) {
      Checks.checkNotNullParameter(file, "file");
   }

   private final class FileEventObserver extends FileObserver {
      public final File directory;

      public FileEventObserver(File dir) {
         // dir.getPath() runs before the null check because the super call must come first, so a
         // null dir fails there with NullPointerException.
         super(dir.getPath());
         Checks.checkNotNullParameter(dir, "dir");
         this.directory = dir;
         if (!this.directory.isDirectory()) {
            throw new IllegalArgumentException("The passed file is not a directory");
         } else {
            this.startWatching();
         }
      }

      // Dispatches each FileObserver event bit to its handler.
      @Override
      public void onEvent(int event, String path) {
         File file;
         if (path != null) {
            // A relative path is joined to this observer's directory, for example directory dir
            // and path a.txt give dir/a.txt; a null path means the event concerns the directory
            // itself.
            file = new File(this.directory.getPath() + "/" + path);
         } else {
            file = this.directory;
         }

         // Each bit is tested on its own, so one event with several bits calls several hooks in
         // this order; an event of 24 calls onCloseNoWrite before onCloseWrite.
         if ((event & 1) != 0) {
            DirectoryWatcher.this.onAccess(file);
         }

         if ((event & 4) != 0) {
            DirectoryWatcher.this.onAttrib(file);
         }

         if ((event & 16) != 0) {
            DirectoryWatcher.this.onCloseNoWrite(file);
         }

         if ((event & 8) != 0) {
            DirectoryWatcher.this.onCloseWrite(file);
         }

         if ((event & 256) != 0) {
            DirectoryWatcher.this.onCreate(file);
         }

         if ((event & 512) != 0) {
            DirectoryWatcher.this.onDelete(file);
         }

         // DELETE_SELF (1024) reports this observer's own directory. MOVE_SELF (2048) reports the
         // watcher's root directory, even when this observer watches a subdirectory.
         if ((event & 1024) != 0) {
            DirectoryWatcher.this.onDelete(this.directory);
         }

         if ((event & 2) != 0) {
            DirectoryWatcher.this.onModify(file);
         }

         if ((event & 64) != 0) {
            DirectoryWatcher.this.onMovedFrom(file);
         }

         if ((event & 128) != 0) {
            DirectoryWatcher.this.onMovedTo(file);
         }

         if ((event & 2048) != 0) {
            DirectoryWatcher watcher = DirectoryWatcher.this;
            watcher.onMoveSelf(watcher.getDirectory());
         }

         if ((event & 32) != 0) {
            DirectoryWatcher.this.onOpen(file);
         }

      }
   }
}
