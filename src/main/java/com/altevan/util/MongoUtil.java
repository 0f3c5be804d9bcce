/*
 * Wraps one shared MongoClient, built from SysConfig's MongoDB section, behind a lazily created
 * singleton, and offers collection-level insert, delete, update and query helpers. Each helper
 * resolves the database name on every call, gets the collection and performs one driver operation.
 * It then logs and rethrows any exception and calls close(), which does nothing, so the pooled
 * client stays open. Queries turn each matching Document into a JSON string. The paged queries
 * also store the total row count and page count in per-thread fields, which the caller reads
 * through the getters on the same thread after the query returns.
 */
package com.altevan.util;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.MongoException;
import com.mongodb.ServerAddress;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.altevan.common.InitListener;
import com.altevan.common.MongoLog;
import com.altevan.common.SysConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.bson.Document;
import org.bson.types.ObjectId;

/**
 * Mongodb 工具类
 */
public class MongoUtil {
    
    /**
     * Instance logger; every helper both prints the stack trace and logs the exception before
     * rethrowing.
     */
    private Logger log = Logger.getLogger(MongoUtil.class);
    /**
     * The pooled client, set once in the constructor and reused by every operation through the
     * singleton.
     */
    private MongoClient mongo=null;
    /**
     * volatile makes the fully built instance visible to other threads after the unsynchronized
     * first null check.
     */
    private static volatile MongoUtil mongoUtil;
    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building a client. The lock is
     * MongoLog's class object, so it is shared with any other code that locks on that class.
     */
    public static MongoUtil getMongoUtilInstance() { 
        if (mongoUtil == null) {
            synchronized (MongoLog.class) {
                if (mongoUtil == null) {
                    mongoUtil = new MongoUtil();
                }
            }
        }
        return mongoUtil;
    }
  
    /**
     * Runs once per successful singleton creation; mongo is always null here because the instance
     * is new, so the block always runs.
     */
    private MongoUtil() { 
      if(mongo==null){
          //连接池设置
            MongoClientOptions.Builder builder = new MongoClientOptions.Builder();
            // The six pool settings share one try. If a value is not an integer, the settings
            // before it stay set, that one and the ones after keep the driver defaults, and
            // construction goes on.
            try {
                //设置链接池大小
                builder.connectionsPerHost(Integer.parseInt(SysConfig.getConfigData("MongoDB", "poolSize")));
                //设置阻塞线程乘数
                builder.threadsAllowedToBlockForConnectionMultiplier(Integer.parseInt(SysConfig.getConfigData("MongoDB", "blockSize")));
                //设置获取连接超时时间，链接时间配置
                builder.connectTimeout(Integer.parseInt(SysConfig.getConfigData("MongoDB", "connectTimeout")));
                //设置当前线程等待的最大连接时间
                builder.maxWaitTime(Integer.parseInt(SysConfig.getConfigData("MongoDB", "maxWaitTime")));
                //设置套接字超时间
                builder.socketTimeout(Integer.parseInt(SysConfig.getConfigData("MongoDB", "socketTimeout")));
                //选择服务器超时时间（时间单位：millseconds）。
                builder.serverSelectionTimeout(Integer.parseInt(SysConfig.getConfigData("MongoDB", "serverSelectionTimeout")));
            } catch (NumberFormatException e) {
                log.error("mongodb配置参数出错");
            } 
            MongoClientOptions options = builder.build();
            
            //读取连接配置
             String host = SysConfig.getConfigData("MongoDB", "host");
             // The port is parsed outside the try, so a non-numeric port throws
             // NumberFormatException out of the constructor and no instance is stored.
             int port = Integer.parseInt(SysConfig.getConfigData("MongoDB", "port"));
             String userName = SysConfig.getConfigData("MongoDB", "userName");
             String passWord =SysConfig.getConfigData("MongoDB", "passWord");
             String dbName = SysConfig.getConfigData("MongoDB", "dbName");
            // The credential is bound to dbName from the config file, the database the user
            // authenticates against; getDB may later open a different database by name.
            MongoCredential credential = MongoCredential.createCredential(userName, dbName,passWord.toCharArray());
            try {
                // On MongoException the error is printed and rethrown, so no instance is kept and the
                // next getMongoUtilInstance tries again.
                mongo =new MongoClient(new ServerAddress(host, port), Arrays.asList(credential), options);
            } catch (MongoException e) {
                e.printStackTrace();
                throw e;
            }
      }
      
    }
    /**
     * 获取数据库
     */
    public MongoDatabase getDB() throws Exception {
        try {
            // The database name is looked up on every call: mgDbName from the base data map when
            // that map has entries, otherwise SysConfig's dbName, so a filled map without mgDbName
            // yields a null name.
            Map<String,String> baseDataMap = InitListener.getBaseDataMap();
            String dbName = "";
            if(baseDataMap==null||baseDataMap.size()==0){
                dbName = SysConfig.getConfigData("MongoDB", "dbName");
            }else{
                dbName = baseDataMap.get("mgDbName");
            }
            // Goes through the singleton rather than this.mongo; both are the same client because
            // the private constructor is only called from getMongoUtilInstance.
            return getMongoUtilInstance().mongo.getDatabase(dbName);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
    /**
     * Returns a raw MongoCollection, so callers get Document values only through casts, as findOne
     * and findByOid do.
     */
    public MongoCollection getCollection(String name) throws Exception{
        try {
            return getDB().getCollection(name);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e);
            throw e;
        }
    }
    
    /**
     * 插入一条记录
     */
    public void insertOne(String name,Document obj)throws Exception{
        try {
            getCollection(name).insertOne(obj);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e);
            throw e;
        }finally{
            // close() has an empty body, so this finally step, as in the other helpers, leaves the
            // shared client open.
            close();
        }
    }
    
    /**
     * 插入多条记录
     */
    public void insertMany(String name,List<Document> documents)throws Exception{
        
        try {
            getCollection(name).insertMany(documents);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e);
            throw e;
        }finally{
            close();
        }
        
    }
    
    /**
     * 删除一条记录
     */
    public void deleteOne(String name,Document where)throws Exception{
        try {
            getCollection(name).deleteOne(where);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e);
            throw e;
        }finally{
            close();
        }
    }
    
    /**
     * 删除多条记录
     */
    public void deleteMany(String name,Document where)throws Exception{
        try {
            getCollection(name).deleteMany(where);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e);
            throw e;
        }finally{
            close();
        }
    }
    //删除表内所有记录
    public void deleteAll(String collection) throws Exception{
        try {
            // Filters.exists("_id") matches every document because each stored document carries an
            // _id, so this empties the collection while keeping the collection and its indexes.
            getCollection(collection).deleteMany(Filters.exists("_id"));
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e);
            throw e;
        }finally{
            close();
        }
    }
    /**
     * 更新单个记录
     */
    public void updateOne(String name,Document where,Document set)throws Exception{
        try {
            // set must be an update document with operators such as $set; the driver rejects a
            // plain replacement document here.
            getCollection(name).updateOne(where, set);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e);
            throw e;
        }finally{
            close();
        }
    }
    
    /**
     * 更新多条记录
     */
    public void updateMany(String name,Document where,Document set)throws Exception{
        try {
            getCollection(name).updateMany(where, set);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e);
            throw e;
        }finally{
            close();
        }
    }
    
    /**
     * 查找所有
     */
    public List<String> findAll(String name,Document orderBy)throws Exception{
        try {
            // All matching documents are read into memory, each turned into a JSON string by
            // toJson, so callers parse strings rather than Documents.
            FindIterable<Document> filters = getCollection(name).find().sort(orderBy);
            MongoCursor<Document> mongoCursor = filters.iterator();
            List<String> resultList = new ArrayList<String>() ;
            while(mongoCursor.hasNext()){
                 resultList.add(mongoCursor.next().toJson());
            }
            return resultList;
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e);
            throw e;
        }finally{
            close();
        }
    }
    
    /**
     * 查找所有带分页
     */
    public List<String> findAll(String name,Document orderBy,int pageNo,int pageSize)throws Exception{
        try {
            // A page number of 0 or below is treated as 1. For example, pageNo 3 and pageSize 10
            // skip 20 documents and return at most 10, i.e. rows 21 to 30 in orderBy order.
            if (pageNo <= 0)
                pageNo = 1;
            FindIterable<Document> filters =getCollection(name).find();
            MongoCursor<Document> mongoCursor = filters.sort(orderBy).skip((pageNo-1)*pageSize).limit(pageSize).iterator();
            List<String> resultList = new ArrayList<String>() ;
            while(mongoCursor.hasNext()){
                resultList.add(mongoCursor.next().toJson());
            }
            // Counts the whole collection with no filter. pageCount rounds up: 25 rows at size 10
            // gives 3. Both values are kept per thread, so each caller reads its own query's.
            setResultRows(getCollection(name).count());
            // A pageSize of 0 makes this modulus throw ArithmeticException, which is logged and
            // rethrown after the page has already been read.
            setPageCount(getResultRows()%pageSize==0?getResultRows()/pageSize:getResultRows()/pageSize+1);
            return resultList;
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e);
            throw e;
        }finally{
            close();
        }
        
    }
        
    /**
     * 查找单个记录
     */
    public Document findOne(String name,Document obj) throws Exception {
        try {
             // first() returns null when nothing matches, so callers must check for null.
             return (Document)getCollection(name).find(obj).first();
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e);
            throw e;
        }finally{
            close();
        }
    }
    
    /**
     * 查找多条单个条件记录
     */
    public List<String> find(String name, Document where,Document orderBy)throws Exception {
        try {
            FindIterable<Document> filters =getCollection(name).find(where).sort(orderBy);
            MongoCursor<Document> mongoCursor = filters.iterator();
            List<String> resultList = new ArrayList<String>() ;
            while(mongoCursor.hasNext()){
                resultList.add(mongoCursor.next().toJson());
            }
            return resultList ;
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e);
            throw e;
        }finally{
            close();
        }
    }
    
    /**
     * 查找定制条数记录记录
     */
    public List<String> find(String name, Document where,Document orderBy,int limit)throws Exception {
        try {
            // MongoDB treats limit(0) as no limit, which returns every match.
            FindIterable<Document> filters =getCollection(name).find(where).sort(orderBy).limit(limit);
            MongoCursor<Document> mongoCursor = filters.iterator();
            List<String> resultList = new ArrayList<String>() ;
            while(mongoCursor.hasNext()){
                resultList.add(mongoCursor.next().toJson());
            }
            return resultList;
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e);
            throw e;
        }finally{
            close();
        }
    }
    /**
     * 查找多条单个条件记录
     */
    public List<String> find(String name, Document where)throws Exception {
        try {
            // No sort is applied, so result order is whatever the server returns.
            FindIterable<Document> filters =getCollection(name).find(where);
            MongoCursor<Document> mongoCursor = filters.iterator();
            List<String> resultList = new ArrayList<String>() ;
            while(mongoCursor.hasNext()){
                resultList.add(mongoCursor.next().toJson());
            }
            return resultList ;
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e);
            throw e;
        }finally{
            close();
        }
    }
    /**
     * 查找多条带分页记录
     */
    public List<String> find(String name, Document where,Document orderBy,int pageNo,int pageSize)throws Exception {
        try {
            if (pageNo <= 0)
                pageNo = 1;
            FindIterable<Document> filters =getCollection(name).find(where);
            MongoCursor<Document> mongoCursor = filters.sort(orderBy).skip((pageNo-1)*pageSize).limit(pageSize).iterator();
            List<String> resultList = new ArrayList<String>() ;
            while(mongoCursor.hasNext()){
                resultList.add(mongoCursor.next().toJson()) ;
            }
            // Unlike the paged findAll(name, orderBy, pageNo, pageSize), this total counts only
            // documents matching where, so the page count describes the filtered result.
            setResultRows(getCollection(name).count(where));
            setPageCount(getResultRows()%pageSize==0?getResultRows()/pageSize:getResultRows()/pageSize+1);
            return resultList;
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e);
            throw e;
        }finally{
            close();
        }
    }
    
    
    /**
     * 通过OID查找
     */
    public Document findByOid( String name, String oid) throws Exception {
        try {
            // new ObjectId(oid) throws IllegalArgumentException for a string that is not a
            // 24-character hex id; it is logged and rethrown like any driver error.
            return (Document)getCollection(name).find(new Document("_id",new ObjectId(oid))).first();
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e);
            throw e;
        }finally{
            close();
        }
    }
    
    /**
     * 将查询结果加入到jsonObject中
     */
    public JSONObject praseJsonObject(String key,List<String> former){
        JSONObject jsonResult=new JSONObject();
        // The stored value is a single string, not a JSON array: a null list becomes "[]", and a
        // list becomes its toString form, e.g. two JSON strings joined as [{...}, {...}].
        jsonResult.put(key,former== null ? "[]" : former.toString());
        return jsonResult;
    }
    
    /**
     * 
     * @param query 模糊查询关键字
     * @param condition 查询类型 complete 完全匹配 left左匹配 right右匹配  vague模糊匹配
     * @return 不区分大小写的匹配模式，类型未知时返回null
     */
    public Pattern queryPattern(String query,String condition){
        // Pattern.quote makes regex characters in query match literally, so "a.b" matches only a
        // real dot; String.valueOf turns a null query into the text "null".
        String literal = Pattern.quote(String.valueOf(query));
        if(COMPLETE.equals(condition)){
            return   Pattern.compile(new StringBuilder("^").append(literal).append("$").toString(), Pattern.CASE_INSENSITIVE);
        }else if(LEFT.equals(condition)){
            return   Pattern.compile(new StringBuilder("^").append(literal+".*$").toString(), Pattern.CASE_INSENSITIVE);
        }else if(RIGHT.equals(condition)){
            return   Pattern.compile(new StringBuilder("^.*").append(literal+"$").toString(), Pattern.CASE_INSENSITIVE);
        }else if(VAGUE.equals(condition)){
            // vague matches the query anywhere in the value. For example, query "ab" gives a
            // case-insensitive ^.*\Qab\E.*$, which matches "xABy".
            return   Pattern.compile(new StringBuilder("^.*").append(literal+".*$").toString(), Pattern.CASE_INSENSITIVE);
        }
        return null;
    }
    //关闭服务（连接为共享单例，此处不做处理）
    public void close() throws Exception {
        
    }
    
    /**
     * Works like the five-argument find, with orderBy and where swapped in the parameter list; the
     * total counts only documents matching where.
     */
    public List<String> findAll(String name,Document orderBy,Document where,int pageNo,int pageSize)throws Exception{
        
        try {
            if (pageNo <= 0)
                pageNo = 1;
           
            FindIterable<Document> filters =getCollection(name).find(where);
            MongoCursor<Document> mongoCursor = filters.sort(orderBy).skip((pageNo-1)*pageSize).limit(pageSize).iterator();
            List<String> resultList = new ArrayList<String>() ;
            while(mongoCursor.hasNext()){
                resultList.add(mongoCursor.next().toJson()) ;
            }
            setResultRows(getCollection(name).count(where));
            setPageCount(getResultRows()%pageSize==0?getResultRows()/pageSize:getResultRows()/pageSize+1);
            return resultList;
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e);
            throw e;
        }finally{
            close();
        }
        
    }
    /**
     * Condition names accepted by queryPattern; matching uses equals, so case matters.
     */
    public final String  COMPLETE ="complete";
    public final String LEFT = "left";
    public final String RIGHT = "right";
    public final String VAGUE = "vague";
    /**
     * pageCount and resultRows are only set by the paged queries and keep the last query's values
     * of the calling thread, since the instance is shared.
     */
    private ThreadLocal<Long> pageCount = ThreadLocal.withInitial(() -> 0L);
    private ThreadLocal<Long> resultRows = ThreadLocal.withInitial(() -> 0L);
    /**
     * Reads the calling thread's value, which is 0 if that thread has not run a paged query.
     */
    public long getPageCount() {
        return pageCount.get();
    }
    public void setPageCount(long pageCount) {
        this.pageCount.set(pageCount);
    }
    public long getResultRows() {
        return resultRows.get();
    }
    public void setResultRows(long resultRows) {
        this.resultRows.set(resultRows);
    }

    
}
