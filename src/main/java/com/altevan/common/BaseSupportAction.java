/*
 * Serves as a Struts2 base action that other actions extend for paging and file handling. The
 * constructor loads the page size, Aliyun OSS credentials and file paths from InitListener's map,
 * or from SysConfig when that map is null or empty. Struts fills the upload fields from the
 * request. The save methods then copy each upload into a servlet-relative or caller-given
 * directory under a fresh name, append an UploadFiles record, and in the OSS variants push files
 * to a bucket through ALiYunOssUtil. The save methods report 0 on success, 1 when there is nothing
 * to save or a path is invalid, and 2 after logging an exception, and the paging getters derive
 * previous and next page numbers from pageNo and pageCount.
 */
package com.altevan.common;

import com.altevan.file.ALiYunOssUtil;
import com.altevan.file.DownLoadFile;
import com.altevan.file.ImgCompress;
import com.altevan.file.UploadFiles;
import com.altevan.util.DateTools;
import com.opensymphony.xwork2.ActionSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts2.ServletActionContext;
import org.springframework.security.core.context.SecurityContextHolder;

public class BaseSupportAction extends ActionSupport  {
	private static final long serialVersionUID = 1L;
	private Log log = LogFactory.getLog(getClass());
	/**
	 * Filled by the constructor from the "upPath" entry or the fileUp section of SysConfig; the
	 * save methods here take their directory from the "uploadFilePath" text or a parameter, not
	 * from this field.
	 */
	private String upPath;//上传文件路径
	private String downPath;//下载文件路径
	public int pageNo = 1;// 当前的页码
	public int prePage;// 上一页
	public int nextPage;// 下一页
	/**
	 * Static, so every action instance shares one value and each constructor run overwrites it; a
	 * missing or non-numeric "pageSize" makes parseInt throw, and the catch then sets 12.
	 */
	public  static int PAGE_SIZE;// 每页的最大记录数
	/**
	 * In this class it is assigned only by the constructor's catch block, where it becomes 12.
	 */
	public  static int PAGEDB_SIZE;// 每页的最大记录数
	public int pageCount;//总的页数
	public int resultRows;// 总的记录数

	/* 多个文件上传 ////////////////////////////////////////////////////////////////////////////////////// */
	public List<File> upload;//文件列表
	/**
	 * Struts binds upload, uploadFileName and uploadContentType from the request by name, and the
	 * save methods read them with the same index. Entry i of each list must describe the same
	 * file; a shorter name or type list makes get(i) throw, which becomes result 2 after earlier
	 * files were already copied.
	 */
	public List<String> uploadFileName;//文件文件名列表
    public List<String> uploadContentType;//文件类型列表
    /**
     * Each multi-file save method appends here and nothing in this class clears it, so repeated
     * calls on one instance accumulate entries.
     */
    public List<UploadFiles> uploadFiles=new ArrayList<UploadFiles> ();//上传实体,包含原始文件名，现文件名，文件类型，文件大小,可扩充

    /* 单个文件上传 ////////////////////////////////////////////////////////////////////////////////////// */
	public File file;//单个文件
	/**
	 * Single-file counterparts bound for a request field named "file"; upLoadFile is one shared
	 * record whose fields each saveSingleFile call overwrites.
	 */
	public String fileFileName;//单个文件文件名
	public String fileContentType;//单个文件类型
	public UploadFiles upLoadFile=new UploadFiles();//上传实体,包含原始文件名，现文件名，文件类型，文件大小,可扩充
    
    
    /* 阿里云oss参数 ////////////////////////////////////////////////////////////////////////////////////// */
    public String endpoint;
    public String accessKeyId;
    public String accessKeySecret;
    
	/**
	 * Reads configuration on every construction: the InitListener map is used when it is non-null
	 * and non-empty, otherwise SysConfig is queried. Any exception is logged and sets PAGE_SIZE
	 * and PAGEDB_SIZE to 12, including parseInt failing on a null or non-numeric page size. OSS
	 * fields and paths assigned before the failure keep their values.
	 */
	public BaseSupportAction() {
		try{
			Map<String, String> baseDataMap = InitListener.getBaseDataMap();
	        if(baseDataMap!=null&&baseDataMap.size()!=0){
				PAGE_SIZE=Integer.parseInt(baseDataMap.get("pageSize"));//每页记录数
				endpoint = baseDataMap.get("endpoint");
				accessKeyId = baseDataMap.get("accessKeyId");
				accessKeySecret = baseDataMap.get("accessKeySecret");
				downPath=baseDataMap.get("downPath");//文件默认下载路径
				upPath=baseDataMap.get("upPath");//文件默认上传路径 
	        }else{
	        	//从配置文件中读取
	        	PAGE_SIZE=Integer.parseInt(SysConfig.getConfigData("Page", "size", "分页时每页显示的记录的条数"));//每页记录数
	        	endpoint  = SysConfig.getConfigData("aliyun", "endpoint");
	        	accessKeyId  = SysConfig.getConfigData("aliyun", "accessKeyId");
	        	accessKeySecret  = SysConfig.getConfigData("aliyun", "accessKeySecret");
	        	downPath=SysConfig.getConfigData("fileUp", "downPath");//文件默认下载路径
	        	upPath=SysConfig.getConfigData("fileUp", "upPath");//文件默认上传路径
	        }
		}
		catch(Exception e){
			//读取失败时，默认每页12条记录
			log.error(e);//将错误输出到日志文件中
			PAGE_SIZE=12;
			PAGEDB_SIZE=12;
		}
	}
	/**
	* 保存文件(上传)  多上传
	*/
	public int  saveFile(){
		// Resolves the target as the real path of the "uploadFilePath" text, which defaults to
		// empty and so to the web root. Each upload is copied to a random UUID plus the getExt
		// suffix, so "photo.png" becomes a UUID followed by ".png". Returns 0 after all copies, 1
		// when upload is null, and 2 on a logged exception.
		try{
			/* 将上传文件进行保存开始/////////////////////////////////////////////////////////////// */
			//上传文件存放路径
			String targetDirectory= ServletActionContext.getServletContext().getRealPath("/" + getText("uploadFilePath","").trim()); 
			// 对文件数据  
			if (upload != null) {
				for (int i = 0; i < upload.size(); i++) {
					//原文件名
					String fileName = uploadFileName.get(i);
					//文件类型
					String type = uploadContentType.get(i); 
					//现文件名
					String realName=UUID.randomUUID().toString()+getExt(fileName);
					File tarFile=new File(targetDirectory,realName); 
					// FileUtils.copyFile creates missing parent directories and replaces an
					// existing target; the random name keeps two uploads with the same original
					// name apart.
					FileUtils.copyFile(upload.get(i), tarFile);  
					//将文件信息存放实体，方便存 数据库
					UploadFiles uf=new UploadFiles();
					uf.setUploadContentType(type);
					uf.setUploadFileName(fileName);
					uf.setUploadRealName(realName);
					uploadFiles.add(uf);
				} 
				/* 将上传文件进行保存结束///////////////////////////////////////////////////////////// */
				return 0;
			}else{
				return 1;
			}
		}catch(Exception e){
			log.error(e);
			return 2;
		}
	}

	/**
	* 保存文件(上传)  按个人要求上传
	*/
	public int  saveFile(String targetDirectory){
		// Same steps as saveFile() but copies into the caller's directory as given, with no
		// servlet path resolution; File resolves a relative path against the working directory.
		try{
 
			/* 将上传文件进行保存开始/////////////////////////////////////////////////////////////// */
	 
			 
			// 对文件数据  
			if (upload != null) {
				for (int i = 0; i < upload.size(); i++) {
					//原文件名
					String fileName = uploadFileName.get(i);
					//文件类型
					String type = uploadContentType.get(i); 
					//现文件名
					String realName=UUID.randomUUID().toString()+getExt(fileName);
					File tarFile=new File(targetDirectory,realName); 
					FileUtils.copyFile(upload.get(i), tarFile);  
					//将文件信息存放实体，方便存 数据库
					UploadFiles uf=new UploadFiles();
					uf.setUploadContentType(type);
					uf.setUploadFileName(fileName);
					uf.setUploadRealName(realName);
					uploadFiles.add(uf);
				} 
				/* 将上传文件进行保存结束///////////////////////////////////////////////////////////// */
				return 0;
			}else{
				return 1;
			}
		}catch(Exception e){
			log.error(e);
			return 2;
		}
	}
	
	
	/**
	* 保存文件(上传)  单上传
	*/
	public int  saveSingleFile(){
		// Returns 1 when file is null. Otherwise it copies the file to a UUID-based name in the
		// "uploadFilePath" directory, fills the shared upLoadFile record and returns 0, or returns
		// 2 after logging an exception.
		try{
			/* 将上传文件进行保存开始/////////////////////////////////////////////////////////////// */
			//上传文件存放路径
			String targetDirectory= ServletActionContext.getServletContext().getRealPath("/" + getText("uploadFilePath","").trim()); 
			// 对文件数据  
			if (file == null) {
				return 1;
			}else{
					//现文件名
					String realName=UUID.randomUUID().toString()+getExt(fileFileName);
					File tarFile=new File(targetDirectory,realName); 
					FileUtils.copyFile(file, tarFile);  
					//将文件信息存放实体，方便存 数据库
					upLoadFile.setUploadContentType(fileContentType);
					upLoadFile.setUploadFileName(fileFileName);
					upLoadFile.setUploadRealName(realName);
				/* 将上传文件进行保存结束///////////////////////////////////////////////////////////// */

				return 0;
			}
		}catch(Exception e){
			log.error(e);
			return 2;
		}
	}

	/**
	* 保存文件(上传)  单上传
	*/
	public int  saveSingleFile(String targetDirectory){
		// Variant of saveSingleFile() that writes into the caller-supplied directory unchanged.
		try{
 
			/* 将上传文件进行保存开始/////////////////////////////////////////////////////////////// */
			 
			 
			// 对文件数据  
			if (file == null) {
				return 1;
			}else{
					//现文件名
					String realName=UUID.randomUUID().toString()+getExt(fileFileName);
					File tarFile=new File(targetDirectory,realName); 
					FileUtils.copyFile(file, tarFile);  
					//将文件信息存放实体，方便存 数据库
					upLoadFile.setUploadContentType(fileContentType);
					upLoadFile.setUploadFileName(fileFileName);
					upLoadFile.setUploadRealName(realName);
				/* 将上传文件进行保存结束///////////////////////////////////////////////////////////// */

				return 0;
			}
		}catch(Exception e){
			log.error(e);
			return 2;
		}
	}
	
	
	/**
	 * Rewrites the upload size rejection message into a localized one and passes every other
	 * message through unchanged; anErrorMessage must be non-null because startsWith is called on
	 * it.
	 */
	@Override
	public void addActionError(String anErrorMessage) {// 控制自定义错误描述信息
		/**
		 * 分别用s1,s2记录上传文件的大小和允许的大小，并返回给前台
		 */
		if(anErrorMessage.startsWith("the request was rejected because its size"))
		{
			// The first two digit runs are taken as actual size and limit. For "the request was
			// rejected because its size (2097152) exceeds the configured maximum (1048576)", s1 is
			// 2097152 and s2 is 1048576; a missing run leaves that value empty.
			Pattern pat=Pattern.compile("\\d+");
			Matcher mat=pat.matcher(anErrorMessage);
			String s1="";
			if(mat.find())
				s1=mat.group();
			String s2="";
			if(mat.find())
				s2=mat.group();
			String errorMessage="您上传的文件（\""+s1+"\"）超过允许的大小（\""+s2+"\"）";
			super.addActionError(errorMessage);//保存自定义错误信息
		}
		else
		super.addActionError(anErrorMessage);//保存错误信息
	}
	
	/**
	* 获得文件扩展名，服务器会执行或含脚本的扩展名(jsp、html等)不保留，返回空  
	*/

		public static String getExt(String fileName) {
			// Takes the suffix from the last dot and keeps its original case. It returns empty
			// when there is no dot, or when the lowercased suffix is jsp, jspx, jspf, htm, html,
			// shtm, shtml, xhtml or svg. "a.tar.GZ" gives ".GZ", "page.JSP" and "readme" give "",
			// and "name." gives "."; a null name throws.
			int dotIndex = fileName.lastIndexOf(".");
			if (dotIndex < 0 || fileName.substring(dotIndex).toLowerCase().matches("\\.(jspx?|jspf|s?html?|xhtml|svg)")) {
				return "";
			}
			return fileName.substring(dotIndex);
		} //文件格式
	/**
	* 文件下载  
	*/
	
	public String getfile(String path,String realFileName,String showFileName){
		// Builds the absolute path from the real path of path plus "/" and the stored name, then
		// streams it through downLoadFile under showFileName. It always returns null, so Struts
		// renders no result and the response written by the download stands.
		String filename=ServletActionContext.getServletContext().getRealPath(path)+ "/" +realFileName ;
		if(filename != null) { //下载文件
			this.downLoadFile(this.getResponse(),this.getRequest(),filename,showFileName);
		}return null;
	}
	/**
	* 下载文件
	*/
	public boolean downLoadFile(HttpServletResponse response,
			HttpServletRequest request,String fileName,String downFilename) {
		// Delegates streaming to DownLoadFile; on a false return it records a fixed action error
		// and returns false, so callers can inspect the action errors.
		DownLoadFile downTool = new DownLoadFile();
		if(downTool.sendDownLoadFile(response, 1, fileName, downFilename)) {
			return true;
		}else {
			super.addActionError("下载文件失败!");
		}return false;
	}
	/**
	* 获取nowUser
	*/
	public Object getUser(){
		// Reads the principal of the current Spring Security authentication; with no
		// authentication in the context getAuthentication returns null and this line throws.
		Object nowUser=SecurityContextHolder.getContext().getAuthentication().getPrincipal();//获取当前登录的用户
		return nowUser;
	}
	/**
	* 本地保存图片，并同步到阿里云
	*/
	public int  saveFileInLocalAndOss(String bucketName){
		// Like saveFile(), but it first requires that upload holds no null entry. It then sends
		// the original temp files to bucketName under the same generated names, so each local copy
		// and its OSS object share a name.
		try{
			/* 将上传文件进行保存开始/////////////////////////////////////////////////////////////// */
			//上传文件存放路径
			String targetDirectory= ServletActionContext.getServletContext().getRealPath("/" + getText("uploadFilePath","").trim());
			if (upload != null&&!upload.contains(null)) {
				ALiYunOssUtil aLiYunOssUtil=new ALiYunOssUtil("http://"+endpoint,accessKeyId,accessKeySecret);
				List<String> keys=new ArrayList<>();
				for (int i = 0; i < upload.size(); i++) {
					//原文件名
					String fileName = uploadFileName.get(i);
					//文件类型
					String type = uploadContentType.get(i);
					//现文件名
					String realName=UUID.randomUUID().toString()+getExt(fileName);
					File tarFile=new File(targetDirectory,realName);
					// Local copies happen one by one inside the loop while the OSS call runs once
					// after it, so an exception mid-loop leaves earlier local copies but sends
					// nothing to OSS.
					FileUtils.copyFile(upload.get(i), tarFile);
					//将文件信息存放实体，方便存 数据库
					UploadFiles uf=new UploadFiles();
					uf.setUploadContentType(type);
					uf.setUploadFileName(fileName);
					uf.setUploadRealName(realName);
					uploadFiles.add(uf);
					keys.add(realName);

				} 
				// keys and upload are index-aligned: keys.get(i) names the object stored for
				// upload.get(i).
				aLiYunOssUtil.multipleFileUploadSmall(bucketName, keys, upload);
				/* 将上传文件进行保存结束///////////////////////////////////////////////////////////// */
				return 0;
			}else{
				return 1;
			}
		}catch(Exception e){
			log.error(e);
			return 2;
		}
	}
	/**
	* 本地保存图片，并同步到阿里云
	*/
	public int  saveFileInLocalAndOss(String bucketName,boolean isCompress){
		try{
			/* 将上传文件进行保存开始/////////////////////////////////////////////////////////////// */
			//上传文件存放路径
			String targetDirectory= ServletActionContext.getServletContext().getRealPath("/" + getText("uploadFilePath","").trim());
			if (upload != null&&!upload.contains(null)) {
				ALiYunOssUtil aLiYunOssUtil=new ALiYunOssUtil("http://"+endpoint,accessKeyId,accessKeySecret);
				List<String> keys=new ArrayList<>();
				// With compression each upload yields three keys and three files, so n uploads
				// send 3n objects, while uploadFiles records only the unprefixed name. Without
				// compression it behaves like saveFileInLocalAndOss(bucketName).
				if(isCompress){
					List<File> upFiles=new ArrayList<>();
					for (int i = 0; i < upload.size(); i++) {
						//原文件名
						String fileName = uploadFileName.get(i);
						//文件类型
						String type = uploadContentType.get(i);
						//现文件名
						String realName=UUID.randomUUID().toString()+getExt(fileName);
						File tarFile=new File(targetDirectory,realName);
						FileUtils.copyFile(upload.get(i), tarFile);
						//生成max_、mid_、min_三种尺寸的压缩图
						new ImgCompress(tarFile,targetDirectory);
						//将文件信息存放实体，方便存 数据库
						UploadFiles uf=new UploadFiles();
						uf.setUploadContentType(type);
						uf.setUploadFileName(fileName);
						uf.setUploadRealName(realName);
						uploadFiles.add(uf);
						// The prefixed files are read from targetDirectory after ImgCompress runs.
						// keys and upFiles are appended in the same max, mid, min order so they
						// stay aligned.
						keys.add("max_"+realName);
						keys.add("mid_"+realName);
						keys.add("min_"+realName);
						upFiles.add(new File(targetDirectory,"max_"+realName));
						upFiles.add(new File(targetDirectory,"mid_"+realName));
						upFiles.add(new File(targetDirectory,"min_"+realName));
					}
					aLiYunOssUtil.multipleFileUploadSmall(bucketName, keys, upFiles);
					/* 将上传文件进行保存结束///////////////////////////////////////////////////////////// */
					return 0;
				}else{
					for (int i = 0; i < upload.size(); i++) {
						//原文件名
						String fileName = uploadFileName.get(i);
						//文件类型
						String type = uploadContentType.get(i);
						//现文件名
						String realName=UUID.randomUUID().toString()+getExt(fileName);
						File tarFile=new File(targetDirectory,realName);
						FileUtils.copyFile(upload.get(i), tarFile);
						//将文件信息存放实体，方便存 数据库
						UploadFiles uf=new UploadFiles();
						uf.setUploadContentType(type);
						uf.setUploadFileName(fileName);
						uf.setUploadRealName(realName);
						uploadFiles.add(uf);
						keys.add(realName);

					}
					aLiYunOssUtil.multipleFileUploadSmall(bucketName, keys, upload);
					/* 将上传文件进行保存结束///////////////////////////////////////////////////////////// */
					return 0;
				}

		 
			}else{
				return 1;
			}
		}catch(Exception e){
			log.error(e);
			return 2;
		}
	}
	
	
	/**
	* 本地保存图片，并同步到阿里云
	*/
	public int  saveFileInLocalAndOss(String targetDirectory,String bucketName){
		// Same as saveFileInLocalAndOss(bucketName), with the local directory supplied by the
		// caller instead of resolved from the servlet context.
		try{
			/* 将上传文件进行保存开始/////////////////////////////////////////////////////////////// */
			if (upload != null&&!upload.contains(null)) {
				ALiYunOssUtil aLiYunOssUtil=new ALiYunOssUtil("http://"+endpoint,accessKeyId,accessKeySecret);
				List<String> keys=new ArrayList<>();
				for (int i = 0; i < upload.size(); i++) {
					//原文件名
					String fileName = uploadFileName.get(i);
					//文件类型
					String type = uploadContentType.get(i);
					//现文件名
					String realName=UUID.randomUUID().toString()+getExt(fileName);
					File tarFile=new File(targetDirectory,realName);
					FileUtils.copyFile(upload.get(i), tarFile);
					//将文件信息存放实体，方便存 数据库
					UploadFiles uf=new UploadFiles();
					uf.setUploadContentType(type);
					uf.setUploadFileName(fileName);
					uf.setUploadRealName(realName);
					uploadFiles.add(uf);
					keys.add(realName);

				}
				aLiYunOssUtil.multipleFileUploadSmall(bucketName, keys, upload);
				/* 将上传文件进行保存结束///////////////////////////////////////////////////////////// */
				return 0;
			}else{
				return 1;
			}
		}catch(Exception e){
			log.error(e);
			return 2;
		}
	}
	
	
	
	
	/**
	* 直接保存图片到阿里云
	*/
	public int  saveFileInOss(String bucketName){
		try{
			/* 将上传文件进行保存开始/////////////////////////////////////////////////////////////// */
			//上传文件存放路径
			ServletActionContext.getServletContext().getRealPath("/" + getText("uploadFilePath","").trim());
			// Uploads straight from the temp files with no local copy; realName only serves as the
			// OSS key and the stored name in uploadFiles.
			if (upload != null&&!upload.contains(null)) {
				ALiYunOssUtil aLiYunOssUtil=new ALiYunOssUtil("http://"+endpoint,accessKeyId,accessKeySecret);
				List<String> keys=new ArrayList<>();
				for (int i = 0; i < upload.size(); i++) {
					//原文件名
					String fileName = uploadFileName.get(i);
					//文件类型
					String type = uploadContentType.get(i);
					//现文件名
					String realName=UUID.randomUUID().toString()+getExt(fileName);
					//将文件信息存放实体，方便存 数据库
					UploadFiles uf=new UploadFiles();
					uf.setUploadContentType(type);
					uf.setUploadFileName(fileName);
					uf.setUploadRealName(realName);
					uploadFiles.add(uf);
					keys.add(realName);

				} 
				aLiYunOssUtil.multipleFileUploadSmall(bucketName, keys, upload);
				/* 将上传文件进行保存结束///////////////////////////////////////////////////////////// */
				return 0;
			}else{
				return 1;
			}
		}catch(Exception e){
			log.error(e);
			return 2;
		}
	}
	/**
	 * 直接保存图片到阿里云 按大小进行保存
	 */
	public int  saveFileInOssLimit(String bucketName,int width,int height){
		try{
			//上传文件存放路径
			ServletActionContext.getServletContext().getRealPath("/" + getText("uploadFilePath","").trim());
			// Same key generation as saveFileInOss(bucketName), but width and height go to
			// multipleFileUploadSmallLimit, whose return code becomes this method's result instead
			// of a fixed 0.
			if (upload != null&&!upload.contains(null)) {
				ALiYunOssUtil aLiYunOssUtil=new ALiYunOssUtil("http://"+endpoint,accessKeyId,accessKeySecret);
				List<String> keys=new ArrayList<>();
				for (int i = 0; i < upload.size(); i++) {
					//原文件名
					String fileName = uploadFileName.get(i);
					//文件类型
					String type = uploadContentType.get(i);
					//现文件名
					String realName=UUID.randomUUID().toString()+getExt(fileName);
					//将文件信息存放实体，方便存 数据库
					UploadFiles uf=new UploadFiles();
					uf.setUploadContentType(type);
					uf.setUploadFileName(fileName);
					uf.setUploadRealName(realName);
					uploadFiles.add(uf);
					keys.add(realName);
				}
				return aLiYunOssUtil.multipleFileUploadSmallLimit(bucketName, keys, upload,width,height);

			}else{
				return 1;
			}
		}catch(Exception e){
			log.error(e);
			return 2;
		}
	}
	/**
	* 直接保存本地文件到阿里云
	*/
	public int  saveFileInOss(List<String> targetDirectory,String bucketName){
		// Uses only each file's name as its key, so "/data/img/x.png" becomes "x.png" and two
		// paths ending in the same name map to one key. The first directory or missing path
		// returns 1 before anything is uploaded, and a nonzero upload result becomes 2.
		try{
			/* 将上传文件进行保存开始/////////////////////////////////////////////////////////////// */
			ALiYunOssUtil aLiYunOssUtil=new ALiYunOssUtil("http://"+endpoint,accessKeyId,accessKeySecret);
			List<File> fileList=new ArrayList<>();
			List<String> keys=new ArrayList<>();
			for (String directory:targetDirectory) {
				File file=new File(directory);
				if(file.isDirectory()||!file.exists()){//如果为文件夹 或者文件不存在
					return 1;
				}
				fileList.add(file);
				keys.add(file.getName());
			}
			int isOk=aLiYunOssUtil.multipleFileUploadSmall(bucketName, keys, fileList);
			if(isOk==0){
				/* 将上传文件进行保存结束///////////////////////////////////////////////////////////// */
				return 0;
			}else{
				return 2;
			}

		}catch(Exception e){
			log.error(e);
			return 2;
		}
	}


	/**
	* 直接保存本地文件到阿里云
	*/
	public int  saveFileInOss(String bucketName,List<File> files){
		// Same existence checks and key rule as the path-list variant, applied to File objects the
		// caller already holds.
		try{
			/* 将上传文件进行保存开始/////////////////////////////////////////////////////////////// */
			ALiYunOssUtil aLiYunOssUtil=new ALiYunOssUtil("http://"+endpoint,accessKeyId,accessKeySecret);
			List<String> keys=new ArrayList<>();
			for (File file:files) {
				if(file.isDirectory()||!file.exists()){//如果为文件夹 或者文件不存在
					return 1;
				}
				keys.add(file.getName());
			}
			int isOk=aLiYunOssUtil.multipleFileUploadSmall(bucketName, keys, files);
			if(isOk==0){
				/* 将上传文件进行保存结束///////////////////////////////////////////////////////////// */
				return 0;
			}else{
				return 2;
			}

		}catch(Exception e){
			log.error(e);
			return 2;
		}
	}
	/**
	 * 本地保存图片，并同步到阿里云
	 */
	public int  saveFileInLocalAndOssForDateName(String bucketName){
		// Like saveFileInLocalAndOss(bucketName), but each name comes from DateTools.getDateTimeS
		// of the current time, with an index suffix from the second file on. The third file, for
		// example, gets the timestamp, then "_2", then its extension.
		try{
			/* 将上传文件进行保存开始/////////////////////////////////////////////////////////////// */
			//上传文件存放路径
			String targetDirectory= ServletActionContext.getServletContext().getRealPath("/" + getText("uploadFilePath","").trim());
			if (upload != null&&!upload.contains(null)) {
				ALiYunOssUtil aLiYunOssUtil=new ALiYunOssUtil("http://"+endpoint,accessKeyId,accessKeySecret);
				List<String> keys=new ArrayList<>();
				for (int i = 0; i < upload.size(); i++) {
					//原文件名
					String fileName = uploadFileName.get(i);
					//文件类型
					String type = uploadContentType.get(i);
					//文件名
					//同一请求中的多个文件在同一毫秒内保存时，第二个起加序号，避免重名覆盖
					String realName=DateTools.getDateTimeS(new Date())+(i>0?"_"+i:"")+getExt(fileName);
					File tarFile=new File(targetDirectory,realName);
					FileUtils.copyFile(upload.get(i), tarFile);
					//将文件信息存放实体，方便存 数据库
					UploadFiles uf=new UploadFiles();
					uf.setUploadContentType(type);
					uf.setUploadFileName(fileName);
					uf.setUploadRealName(realName);
					uploadFiles.add(uf);
					keys.add(realName);

				}
				aLiYunOssUtil.multipleFileUploadSmall(bucketName, keys, upload);
				/* 将上传文件进行保存结束///////////////////////////////////////////////////////////// */
				return 0;
			}else{
				return 1;
			}
		}catch(Exception e){
			log.error(e);
			return 2;
		}
	}
	/**
	* 复制文件到另一个Bucket 并删除源文件
	*/
	public int copyFileAndDeleteSrc(String srcBucketName,String srcKey,String destBucketName,String destKey){
		// Wraps the OSS copy-and-delete: 0 from the helper stays 0, any other value becomes 1, and
		// an exception returns 2 without being logged.
		try{
			ALiYunOssUtil aLiYunOssUtil=new ALiYunOssUtil("http://"+endpoint,accessKeyId,accessKeySecret);
			int isOk=aLiYunOssUtil.copyFileAndDeleteSrc(srcBucketName, srcKey, destBucketName, destKey);
			if(isOk==0){
				return 0;
			}else{
				return 1;
			}
		}catch(Exception e){
			return 2;
		}
	}
	/**
	* 复制文件到另一个Bucket 并删除源文件
	*/
	public int copyFilesAndDeleteSrc(String srcBucketName,List<String> srcKeys,String destBucketName,List<String> destKeys){
		// List form of copyFileAndDeleteSrc: srcKeys and destKeys are handed over as given for the
		// helper to pair, and a nonzero helper result becomes 1.
		try{
			ALiYunOssUtil aLiYunOssUtil=new ALiYunOssUtil("http://"+endpoint,accessKeyId,accessKeySecret);
			int isOk=aLiYunOssUtil.copyFilesAndDeleteSrc(srcBucketName, srcKeys, destBucketName, destKeys);
			if(isOk==0){
				return 0;
			}else{
				return 1;
			}
		}catch(Exception e){
			return 12;
		}
	}
	/**
	* 获取上一页数  
	*/
	public int getPrePage(){
		// Clamps at 1 and stores the result in prePage: pageNo 5 gives 4, while pageNo 2, 1 or 0
		// all give 1.
		int nowPage=pageNo-1;
		if(nowPage>1) {
		prePage= nowPage;
		}else {
		prePage=1;
		}return prePage;
	}

	/**
	* 获取下一页数  
	*/
	public int getNextPage()
	{
		// Clamps to pageCount and stores the result in nextPage. With pageCount 3, pageNo 2 gives
		// 3 and pageNo 3 gives 3; if pageCount was never set it is 0 and the result is 0.
		int nowPage=pageNo+1;
		
		if(nowPage<=pageCount) {
		nextPage= nowPage;
		}else {
		nextPage=pageCount;
		}return nextPage;
	}
	/**
	* 获取Request对象
	*/
	public HttpServletRequest getRequest(){
		return ServletActionContext.getRequest();
	}
    /**
     * 获取Response对象
     * 
     */
    public HttpServletResponse getResponse() {
        return ServletActionContext.getResponse();
    }
	public Integer getPageNo() {
		return pageNo;
	}

	/**
	 * Boxed parameter for Struts binding; a null unboxes into the int field and throws
	 * NullPointerException.
	 */
	public void setPageNo(Integer pageNo) {
		this.pageNo = pageNo;
	}

	public Integer getPageCount() {
		return pageCount;
	}

	public void setPageCount(Integer pageCount) {
		this.pageCount = pageCount;
	}
	
	/**
	 * The sizes are static, so every action reports the value left by the latest constructor run.
	 */
	public Integer getPageSize() {
		return PAGE_SIZE ;
	}
	public Integer getPageDBSize() {
		return PAGEDB_SIZE ;
	}
	public int getResultRows() {
		return resultRows;
	}

	public void setResultRows(int resultRows) {
		this.resultRows = resultRows;
	}
	public String getUpPath() {
		return upPath;
	}

	public void setUpPath(String upPath) {
		this.upPath = upPath;
	}
	public String getDownPath() {
		return downPath;
	}

	public void setDownPath(String downPath) {
		this.downPath = downPath;
	}
 
}
