/*
 * Drives BaseSupportAction without a container. Each test points a mock servlet context at a new
 * temporary webroot and installs it, with a mock request and response, in ServletActionContext. It
 * also clears the base data map so the action reads its default settings. An OSS endpoint on port
 * 8089 runs for the whole class and keeps each object as a file under folder/bucket/key, so
 * uploads are checked by reading those files.
 */
package com.altevan.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.util.StrutsTestCaseHelper;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

import com.altevan.file.UploadFiles;
import com.altevan.stubs.OssStandIn;

/** 按Struts的方式驱动BaseSupportAction：ServletActionContext的servlet上下文根目录是临时目录 */
public class BaseSupportActionTest {

	/**
	 * Started once per class on a fixed port and stopped in stopOss.
	 */
	private static OssStandIn oss;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File root;
	private MockHttpServletResponse response = new MockHttpServletResponse();
	private BaseSupportAction action;

	@BeforeClass
	public static void startOss() throws Exception {
		oss = new OssStandIn(8089, Files.createTempDirectory("oss"));
	}

	@AfterClass
	public static void stopOss() {
		oss.stop();
	}

	@Before
	public void setUp() throws Exception {
		// A null map makes the action use its default settings. Without this, a map set by one
		// test would reach the next.
		InitListener.setBaseDataMap(null);
		root = tmp.newFolder("webroot");
		// The context root is the temporary webroot, so files saved under "/" land in root and are
		// checked there.
		MockServletContext context = new MockServletContext("file:" + root.getPath());
		StrutsTestCaseHelper.initDispatcher(context, null);
		ServletActionContext.setServletContext(context);
		ServletActionContext.setRequest(new MockHttpServletRequest(context));
		ServletActionContext.setResponse(response);
		action = new BaseSupportAction();
	}

	@After
	public void tearDown() throws Exception {
		StrutsTestCaseHelper.tearDown();
		SecurityContextHolder.clearContext();
	}

	private File image(String name, int width, int height) throws Exception {
		File file = tmp.newFile(name);
		// Writes a blank PNG of the given size. The file name has no extension; the saved name
		// takes its extension from uploadFileName.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** 两个上传文件：a.png(1000×500) 与 b.png(200×100) */
	private void upload() throws Exception {
		// The three lists run in parallel: index i of each describes the same file.
		action.upload = Arrays.asList(image("up1", 1000, 500), image("up2", 200, 100));
		action.uploadFileName = Arrays.asList("a.png", "b.png");
		action.uploadContentType = Arrays.asList("image/png", "image/png");
	}

	private String saved(int i) {
		// uploadFiles grows with every save until a test clears it, so indexes count across calls.
		return action.uploadFiles.get(i).getUploadRealName();
	}

	private Path object(String bucket, String key) {
		return oss.getFolder().resolve(bucket).resolve(key);
	}

	@Test
	public void settingsAndPageNumbers() {
		// Checks the default page size, endpoint, key id and paths. A non-empty base data map then
		// overrides them for a newly built action.
		assertEquals(10, (int) action.getPageSize());
		assertEquals("127.0.0.1:8089|backend|upload|download", action.endpoint + "|" + action.accessKeyId + "|"
				+ action.getUpPath() + "|" + action.getDownPath());
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageSize", "20");
		map.put("endpoint", "oss.example:80");
		map.put("upPath", "up");
		InitListener.setBaseDataMap(map);
		BaseSupportAction fromMap = new BaseSupportAction();
		assertEquals("20|oss.example:80|up", fromMap.getPageSize() + "|" + fromMap.endpoint + "|" + fromMap.getUpPath());

		action.setPageCount(5);
		// Each row is {pageNo, expected previous, expected next} with 5 pages. Page 1 keeps
		// previous at 1, and page 5 keeps next at 5.
		int[][] pages = { { 1, 1, 2 }, { 3, 2, 4 }, { 5, 4, 5 } };
		for (int[] page : pages) {
			action.setPageNo(page[0]);
			assertEquals(page[1], action.getPrePage());
			assertEquals(page[2], action.getNextPage());
		}
	}

	@Test
	public void uploadsAreSavedUnderNewNames() throws Exception {
		// With no uploads, both save methods return 1.
		assertEquals(1, action.saveFile());
		assertEquals(1, action.saveSingleFile());
		upload();
		assertEquals(0, action.saveFile());
		File dir = tmp.newFolder("mine");
		// Saving the same uploads again into another folder adds two more entries, four in all.
		assertEquals(0, action.saveFile(dir.getPath()));
		assertEquals(4, action.uploadFiles.size());
		UploadFiles first = action.uploadFiles.get(0);
		assertEquals("a.png|image/png", first.getUploadFileName() + "|" + first.getUploadContentType());
		// Saved names are 36 hex digits and dashes, plus the original extension.
		assertTrue(saved(0).matches("[0-9a-f-]{36}\\.png"));
		assertArrayEquals(Files.readAllBytes(action.upload.get(1).toPath()), Files.readAllBytes(new File(root, saved(1)).toPath()));
		assertTrue(new File(dir, saved(3)).isFile());

		action.file = action.upload.get(0);
		action.fileFileName = "single";
		action.fileContentType = "text/plain";
		// Saves into the webroot. The folder form below then saves under a bare name, because
		// "single" has no extension.
		assertEquals(0, action.saveSingleFile());
		assertTrue(new File(root, action.upLoadFile.getUploadRealName()).isFile());
		assertEquals(0, action.saveSingleFile(dir.getPath()));
		assertTrue(action.upLoadFile.getUploadRealName().matches("[0-9a-f-]{36}"));
		assertTrue(new File(dir, action.upLoadFile.getUploadRealName()).isFile());
		// Each of the two folders holds two uploads and one single file, six in all.
		assertEquals(6, root.list().length + dir.list().length);

		// 服务器会执行的扩展名不保留
		action.uploadFiles.clear();
		// The same two images, now named with an upper-case JSP and an html extension, are saved
		// without any extension.
		action.uploadFileName = Arrays.asList("page.JSP", "b.html");
		assertEquals(0, action.saveFile());
		assertTrue(saved(0).matches("[0-9a-f-]{36}") && saved(1).matches("[0-9a-f-]{36}"));
	}

	@Test
	public void sizeRejectionsGetAReadableMessage() {
		// 如 FileUploadInterceptor：以允许的大小、实际大小取 Struts 的文字，交给 addActionError
		action.addActionError(action.getText("struts.messages.upload.error.SizeLimitExceededException",
				Arrays.asList(20000L, 30299L)));
		action.addActionError("其他错误");
		assertEquals(Arrays.asList("您上传的文件（\"30299\"）超过允许的大小（\"20000\"）", "其他错误"), action.getActionErrors());
	}

	@Test
	public void savedFilesDownloadAndMissingOnesFail() throws Exception {
		upload();
		action.saveFile();
		// A null return with no action error means the file was sent. The header carries the
		// non-ASCII name UTF-8 encoded, with the space as %20.
		assertNull(action.getfile("/", saved(1), "报告 1.png"));
		assertEquals("attachment;filename=%E6%8A%A5%E5%91%8A%201.png", response.getHeader("Content-Disposition"));
		assertArrayEquals(Files.readAllBytes(action.upload.get(1).toPath()), response.getContentAsByteArray());
		assertTrue(action.getActionErrors().isEmpty());

		// Each failed download adds one error, so the two calls leave two identical messages.
		assertFalse(action.downLoadFile(response, null, new File(root, "none.png").getPath(), "x"));
		action.getfile("/", "none.png", "x");
		assertEquals(Arrays.asList("下载文件失败!", "下载文件失败!"), action.getActionErrors());
	}

	@Test
	public void theUserIsThePrincipalOfTheSecurityContext() {
		// getUser returns the name of the authenticated principal in the security context.
		SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken("alice", "pw"));
		assertEquals("alice", action.getUser());
	}

	private int width(Path file) throws Exception {
		return ImageIO.read(file.toFile()).getWidth();
	}

	@Test
	public void uploadsGoToCloudStorage() throws Exception {
		// With no uploads, both OSS save methods return 1.
		assertEquals(1, action.saveFileInLocalAndOss("pics"));
		assertEquals(1, action.saveFileInOss("pics"));
		upload();
		// Saves to the bucket and to the webroot under the same new names.
		assertEquals(0, action.saveFileInLocalAndOss("pics"));
		assertTrue(Files.isRegularFile(object("pics", saved(0))) && new File(root, saved(1)).isFile());

		action.uploadFiles.clear();
		// With compression on, the 1000×500 image yields copies 800, 400 and 100 wide. The 200×100
		// image's mid_ copy is 400 wide.
		assertEquals(0, action.saveFileInLocalAndOss("pics", true));
		assertEquals("800|400|100|200", width(object("pics", "max_" + saved(0))) + "|" + width(object("pics", "mid_" + saved(0)))
				+ "|" + width(object("pics", "min_" + saved(0))) + "|" + width(object("pics", "mid_" + saved(1))) / 2);
		// The compressed copies are also written locally and keep the 2:1 ratio, giving 800×400.
		// The uncompressed original is not uploaded.
		assertEquals(400, ImageIO.read(new File(root, "max_" + saved(0))).getHeight());
		assertFalse(Files.exists(object("pics", saved(0))));
		// false skips compression and uploads the original; index 2 is a.png from this third save.
		assertEquals(0, action.saveFileInLocalAndOss("pics", false));
		assertTrue(Files.isRegularFile(object("pics", saved(2))));

		File dir = tmp.newFolder("local");
		// The folder form saves both locally in dir and in the bucket.
		assertEquals(0, action.saveFileInLocalAndOss(dir.getPath(), "pics"));
		assertTrue(new File(dir, saved(4)).isFile() && Files.isRegularFile(object("pics", saved(5))));

		int before = root.list().length;
		assertEquals(0, action.saveFileInOss("pics"));
		assertTrue(Files.isRegularFile(object("pics", saved(6))));
		// saveFileInOss uploads without adding files to the webroot.
		assertEquals(before, root.list().length);

		assertEquals(0, action.saveFileInLocalAndOssForDateName("dated"));
		// Index 8 is a.png from the fifth save. Its name is 17 digits (a millisecond timestamp)
		// plus the extension.
		assertTrue(saved(8).matches("\\d{17}\\.png") && Files.isRegularFile(object("dated", saved(8))));
		// 同一毫秒内保存的多个文件不重名，各自的内容都在
		File[] many = new File[6];
		for (int i = 0; i < many.length; i++) {
			many[i] = tmp.newFile("d" + i);
			Files.write(many[i].toPath(), ("第" + i + "份").getBytes("UTF-8"));
		}
		action.upload = Arrays.asList(many);
		action.uploadFileName = Collections.nCopies(6, "d.txt");
		action.uploadContentType = Collections.nCopies(6, "text/plain");
		action.uploadFiles.clear();
		// Each object is compared with its own source, so two colliding names that overwrote each
		// other would fail here.
		assertEquals(0, action.saveFileInLocalAndOssForDateName("dated"));
		for (int i = 0; i < many.length; i++) {
			assertArrayEquals(Files.readAllBytes(many[i].toPath()), Files.readAllBytes(object("dated", saved(i))));
		}
	}

	@Test
	public void sizeLimitsAndLocalFilesInCloudStorage() throws Exception {
		upload();
		// A limit of 999 wide rejects the 1000×500 image, so nothing uploads and the bucket folder
		// is never created. A limit of 1000×500 admits both files.
		assertEquals(1, action.saveFileInOssLimit("limit", 999, 500));
		assertFalse(Files.exists(oss.getFolder().resolve("limit")));
		assertEquals(0, action.saveFileInOssLimit("limit", 1000, 500));
		assertEquals(2, oss.getFolder().resolve("limit").toFile().list().length);

		File a = image("local-a.png", 10, 10);
		// Local files upload under their own names, whether given as paths or as File objects.
		assertEquals(0, action.saveFileInOss(Arrays.asList(a.getPath()), "files"));
		assertEquals(0, action.saveFileInOss("files", Arrays.asList(image("local-b.png", 10, 10))));
		assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(object("files", "local-a.png")));
		assertTrue(Files.isRegularFile(object("files", "local-b.png")));
		// A missing path, or a folder in place of a file, makes the call return 1.
		assertEquals(1, action.saveFileInOss(Arrays.asList(a.getPath(), "/no/such.png"), "files"));
		assertEquals(1, action.saveFileInOss("files", Arrays.asList(tmp.getRoot())));
	}

	@Test
	public void copyAndDeleteMovesObjects() throws Exception {
		// Setup: images 1, 2 and 3 pixels wide under their own names in bucket src.
		action.saveFileInOss("src", Arrays.asList(image("m1.png", 1, 1), image("m2.png", 2, 2), image("m3.png", 3, 3)));
		assertEquals(0, action.copyFileAndDeleteSrc("src", "m1.png", "dest", "dir/one.png"));
		assertTrue(Files.isRegularFile(object("dest", "dir/one.png")) && !Files.exists(object("src", "m1.png")));
		assertEquals(0, action.copyFilesAndDeleteSrc("src", Arrays.asList("m2.png", "m3.png"), "dest", Arrays.asList("two.png", "three.png")));
		// Width 3 shows that three.png came from m3.png.
		assertEquals(3, width(object("dest", "three.png")));
		assertEquals(0, oss.getFolder().resolve("src").toFile().list().length);
		// Moving an object that no longer exists returns 1, for one pair or for a list.
		assertEquals(1, action.copyFileAndDeleteSrc("src", "m1.png", "dest", "again.png"));
		assertEquals(1, action.copyFilesAndDeleteSrc("src", Arrays.asList("m2.png"), "dest", Arrays.asList("again.png")));
	}
}
