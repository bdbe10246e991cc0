/*
 * Stand-in for the dashcam's FTP service, which cannot be had here: an FTP server on this machine
 * with the port, user and password that FTPtask uses (2121, root, 1234). It serves the
 * /dvr_setup.cfg it is given and keeps what is uploaded; MockFtpServer's FakeFtpServer does the FTP
 * work. Start it alone with: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *   -Dexec.mainClass=com.priterel.kistvue.stubs.DeviceFtpServer -Dexec.args=PATH_TO_dvr_setup.cfg
 */
package com.priterel.kistvue.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

public class DeviceFtpServer {
	public static final int PORT = 2121;

	private final FakeFtpServer server = new FakeFtpServer();
	private final UnixFakeFileSystem files = new UnixFakeFileSystem();

	public DeviceFtpServer(byte[] setup) {
		files.add(new DirectoryEntry("/"));
		put("/dvr_setup.cfg", setup);
		server.setFileSystem(files);
		server.addUserAccount(new UserAccount("root", "1234", "/"));
		server.setServerControlPort(PORT);
	}

	public DeviceFtpServer start() throws InterruptedException {
		server.start();
		while (!server.isStarted()) {
			Thread.sleep(10);
		}
		return this;
	}

	public void stop() {
		server.stop();
	}

	public void put(String path, byte[] contents) {
		files.delete(path);
		FileEntry entry = new FileEntry(path);
		entry.setContents(contents);
		files.add(entry);
	}

	/** The contents of a file on the device, or null when it has none by that path. */
	public byte[] get(String path) throws IOException {
		FileEntry entry = (FileEntry) files.getEntry(path);
		if (entry == null) {
			return null;
		}
		try (InputStream in = entry.createInputStream()) {
			return in.readAllBytes();
		}
	}

	public static void main(String[] args) throws Exception {
		new DeviceFtpServer(Files.readAllBytes(Paths.get(args[0]))).start();
		System.out.println("Dashcam FTP stand-in on port " + PORT + ", serving " + args[0]);
	}
}
