/*
 * Fills a FreeMarker template from the classpath with string values and writes the rendered text
 * as UTF-8 to a file path, producing a document such as a .doc file. wordOut loads the template,
 * opens the output file, then renders into it. A failure at any of these steps is logged and
 * printed, and the method returns without throwing, so callers cannot tell success from failure.
 */
package com.altevan.file;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * java操作word工具类
 */
public class WordIO {
    
    private   Log log = LogFactory.getLog(getClass());
    /**
     * Created once per WordIO and reused by every wordOut call; its default encoding governs how
     * template files are read.
     */
    private Configuration configuration = null ;
    public WordIO(){
        configuration = new Configuration( ) ;
        configuration.setDefaultEncoding("utf-8");
    } 
    
    /**
     * 往word中写  
     * @param ftlName 模版文件名  
     * @param outDocPath 文档路径
     * @param dataMap 数据集合
     */
    public void wordOut(String ftlName,String outDocPath,Map<String, String> dataMap){
        // Template lookup is relative to this classpath directory, so ftlName is a file name
        // inside it; it is set again on every call.
        configuration.setClassForTemplateLoading(this.getClass(), "/rongs/lehuo/template");
       Template t=null;
       try {
        t = configuration.getTemplate(ftlName); //获取模版
       } catch (IOException e) {
           // 模版不存在或不可读：记录错误，不生成文档
           log.error(e);
           e.printStackTrace();
           return;
       }
        File outFile = new File( outDocPath); 
        Writer out = null;
        try {
            FileOutputStream fos = new FileOutputStream(outFile);
            OutputStreamWriter oWriter = new OutputStreamWriter(fos, "UTF-8");
            out = new BufferedWriter(oWriter);
        } catch (FileNotFoundException e1) {
            // 输出文件无法打开：记录错误，不再处理模版
            log.error(e1);
            e1.printStackTrace();
            return;
        } catch (UnsupportedEncodingException e2) {
            log.error(e2);
            e2.printStackTrace();
            return;
        } 
         
        try {
            // Each ${key} in the template is looked up in dataMap; a missing key makes FreeMarker
            // throw a TemplateException, which is logged, and the partly written file is left in
            // place.
            t.process(dataMap, out);
        } catch (TemplateException e) {
            log.error(e);
            e.printStackTrace();
        } catch (IOException e) {
            log.error(e);
            e.printStackTrace();
        } finally {
            // 关闭输出流，确保缓冲内容写入文件
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    log.error(e);
                    e.printStackTrace();
                }
            }
        }

     }
    
    
    public static void main(String[] args) {

        WordIO testNow = new WordIO();
        Map<String,String> dataMap = new HashMap<String,String>();
        dataMap.put("author", "张三");
        dataMap.put("year","2015");
        testNow.wordOut("test.ftl", "d:\\outFile.doc", dataMap);

    
    }

}
