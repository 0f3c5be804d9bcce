<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%@ taglib prefix="p" uri="/altevan-tags" %>
<html>
<head><title>操作日志</title></head>
<body>
<h3>操作日志：共 <s:property value="resultRows"/> 条，第 <s:property value="pageNo"/> / <s:property value="pageCount"/> 页</h3>
<table border="1">
	<tr><th>编号</th><th>用户</th><th>类型</th><th>内容</th><th>时间</th></tr>
	<s:iterator value="rows" var="row">
		<tr><s:iterator value="#row" var="cell"><td><s:property value="#cell"/></td></s:iterator></tr>
	</s:iterator>
</table>
<p>分页框：<p:pages pageNo="pageNo" pageCount="pageCount" theme="text"><s:param name="from" value="'示例 列表'"/></p:pages></p>
<p>手机分页：</p>
<p:pagesMobile pageNo="pageNo" pageCount="pageCount" theme="text" url="list.action" returnUrl="list.action"/>
<p><a href="json.action?pageNo=<s:property value="pageNo"/>">本页的JSON</a></p>
<s:form action="upload" method="post" enctype="multipart/form-data">
	<s:file name="upload" label="文件1"/>
	<s:file name="upload" label="文件2"/>
	<s:submit value="上传"/>
</s:form>
</body>
</html>
