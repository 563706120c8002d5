package unnamed;

import static unnamed.Checks.checkExpressionValueIsNotNull;
import static unnamed.Checks.checkParam;

import com.daltalin.filemanager.OnProgressListener;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Utils to compress files to zip and decompress zips.
 * Recursive compression and decompression of subfolders is supported.
 */
public final class ZipUtils {
    public static final ZipUtils INSTANCE = new ZipUtils();
	
	/**
	 * Compress the given list of files.
	 * @param files the files to compress
	 * @param out the output stream to write the compressed files to
	 * @param method compression method; one of {@link ZipOutputStream#STORED} or {@link ZipOutputStream#DEFLATED}
     * @param level compression level
     * @param onProgressListener listener that receives the progress of compression expressed as number of bytes written
	 */
	public final void compress(Collection<? extends File> files, OutputStream out, int method, int level, OnProgressListener onProgressListener) {
		checkParam(files, "files");
		checkParam(out, "out");
		
		// Only DEFLATED is accepted; STORED would also need sizes and CRC set on every entry
		// before writing it.
		if (method == ZipOutputStream.STORED) {
			throw new UnsupportedOperationException("Support for STORED hasn't been added yet");
		}
		
		ZipOutputStream zipOut = null;
		try {
			// Closing zipOut also closes the caller's stream. It is closed in the try, so a failed
			// final flush reaches the caller; the finally closes it only after an error.
			zipOut = new ZipOutputStream(new BufferedOutputStream(out));
			zipOut.setMethod(method);
			zipOut.setLevel(level);
			
			for (File f: files) {
				String s = f.getName();
				checkExpressionValueIsNotNull(s, "name");
				
				addToZip(f, s, zipOut, onProgressListener);
			}
			
			zipOut.finish();
			zipOut.close();
		}
		catch (Throwable e) {
			// Checked exceptions escape undeclared, so callers of this overload never see
			// IOException in its signature.
			throw sneakyThrow(e);
		}
		finally {
			try {
				if (zipOut != null) zipOut.close();
			}
			catch (Exception e) {
			}
		}
	}
	
	/**
	 * Compress the given list of files.
	 * @param files the files to compress
	 * @param out the output stream to write the compressed files to
     * @param onProgressListener listener that receives the progress of compression expressed as number of bytes written
	 */
    public final void compress(Collection<? extends File> files, OutputStream out, OnProgressListener onProgressListener) {
		checkParam(files, "files");
		checkParam(out, "out");
		
		// Uses DEFLATED at level 6, the middle of zlib's 0 to 9 range.
		compress(files, out, ZipOutputStream.DEFLATED, 6, onProgressListener);
	}
	
	/**
	 * Compress the given list of files.
	 * @param files the files to compress
	 * @param dest the destination of compressed file
	 */
	public final void compressToFile(Collection<? extends File> files, File dest) throws FileNotFoundException {
		checkParam(files, "files");
		checkParam(dest, "dest");
		
		// No progress listener; the file stream is closed by compress.
		compress(files, new FileOutputStream(dest), null);
	}
	
	/**
	 * Adds the given file to the specified {@link ZipOutputStream}
	 * @param file the file to add
	 * @param name the name to save the file with
	 * @param zipOutputStream the {@link ZipOutputStream} to add the file to
     * @param onProgressListener listener that receives the progress of compression expressed as number of bytes written
	 */
	public final void addToZip(File file, String name, ZipOutputStream zipOutputStream, OnProgressListener onProgressListener) throws IOException {
		// Missing files abort the whole archive rather than being skipped.
		if (!file.exists()) {
			throw new FileNotFoundException((file.getPath() + " does not exist"));
		}
		
		if (file.isFile()) {
			//the entry is a file
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			FileInputStream fileInputStream = new FileInputStream(file);
			FileReader.INSTANCE.copyStream(fileInputStream, baos);
			// Not in finally; if copy throws, this stream stays open.
			fileInputStream.close();
			
			byte[] contents = baos.toByteArray();
			ZipEntry zipEntry = new ZipEntry(name);
			zipOutputStream.putNextEntry(zipEntry);
			zipOutputStream.write(contents);
			
			// Progress is reported once per file, in uncompressed bytes.
			if (onProgressListener != null) onProgressListener.onProgress(contents.length);
			
			zipOutputStream.closeEntry();
		}
		else {
			//the entry is a directory
			File[] children = file.listFiles();
			// listFiles returns null for unreadable directories, which throws here.
			if (children.length > 0) {
				for (File subFile: children) {
					checkExpressionValueIsNotNull(subFile, "subFile");
					// Entry names use "/" regardless of platform separator, as the zip format
					// expects.
					String subName = name + "/" + subFile.getName();
					
					addToZip(subFile, subName, zipOutputStream, onProgressListener);
				}
			}
			else {
				//add empty folders
				zipOutputStream.putNextEntry(new ZipEntry(name + "/"));
				zipOutputStream.closeEntry();
			}
		}
	}
	
	/**
	 * Decompress the given {@link InputStream}
	 * @param in the {@link InputStream} to decompress
	 * @param outputFolder the folder to decompress to
	 * @param onProgressListener listener that receives the progress of decompression expressed as number of bytes read
	 */
	public final void unzip(InputStream in, File outputFolder, OnProgressListener onProgressListener) {
		checkParam(in, "in");
		checkParam(outputFolder, "outputFolder");
		
		ZipInputStream zipInputStream = null;
		try {
			zipInputStream = new ZipInputStream(in);
			// The trailing separator stops a sibling such as "out2" from passing the prefix check
			// for "out".
			String rootPath = outputFolder.getCanonicalPath() + File.separator;
			ZipEntry entry;
			while ((entry = zipInputStream.getNextEntry()) != null) {
				File outFile = new File(outputFolder.getPath() + "/" + entry.getName());
				
				//skip entries that would end up outside the output folder
				if (!outFile.getCanonicalPath().startsWith(rootPath)) continue;
				
				if (entry.isDirectory()) {
					// Directory entries only create folders; file entries create their parents
					// themselves.
					outFile.mkdirs();
				}
				else {
					outFile.getParentFile().mkdirs();
					FileOutputStream outputStream = new FileOutputStream(outFile);
					copyStream(zipInputStream, outputStream, onProgressListener);
				}
			}
		}
		catch (Throwable e) {
			throw sneakyThrow(e);
		}
		finally {
			try {
				if (zipInputStream != null) zipInputStream.close();
			}
			catch (Exception e) {
			}
		}
	}
	
	/**
	 * Decompress the given {@link File}
	 * @param file the {@link File} to decompress
	 * @param outputFolder the folder to decompress to
	 */
	public final void unzip(File file, File outputFolder) throws FileNotFoundException {
		checkParam(file, "file");
		checkParam(outputFolder, "outputFolder");
		
		// Only this stream's ZipInputStream closes it; the caller gets no handle.
		unzip(new FileInputStream(file), outputFolder, null);
	}
	
	/** Decompress the given list of {@link File}s */
	public final void unzipAll(Collection<? extends File> files, File outputFolder) throws FileNotFoundException {
		checkParam(files, "files");
		checkParam(outputFolder, "outputFolder");
		
		// Files extract in iteration order into one folder, so later archives overwrite earlier
		// ones with the same names.
		for (File file: files) {
			unzip(file, outputFolder);
		}
	}
	
	/**
	 * Reads the current entry to its end, then closes os; the zip stream stays open for the next
	 * entry.
	 */
	public final void copyStream(ZipInputStream zip, OutputStream os, OnProgressListener onProgressListener) throws IOException {
		byte[] buffer = new byte[1000];
		int len = zip.read(buffer);
		int count = 0;
		while (len != -1) {
			os.write(buffer, 0, len);
			count += len;
			len = zip.read(buffer);
			
			// Progress fires once more than 1,000,000 bytes accumulate; e.g. after 1,001,000 bytes
			// it reports 1,001,000 and resets.
			if (onProgressListener != null && count > 1_000_000) {
				onProgressListener.onProgress(count);
				count = 0;
			}
		}
		// Reports the remainder, which may be 0 for empty entries.
		if (onProgressListener != null) onProgressListener.onProgress(count);
		
		os.close();
	}
	
	/** Rethrows any throwable without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast is erased, so any throwable passes through; the return type only lets
		// callers write throw.
		throw (T) thrown;
	}
}
