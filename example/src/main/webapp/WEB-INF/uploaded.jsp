<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>上传结果</title></head>
<body>
<s:actionerror/>
<ul>
	<s:iterator value="uploadFiles">
		<s:url var="down" action="download" escapeAmp="false"><s:param name="name" value="uploadRealName"/><s:param name="show" value="uploadFileName"/></s:url>
		<li><s:property value="uploadFileName"/> → <s:property value="uploadRealName"/>（<s:property value="uploadContentType"/>）
			<a href="<s:property value="#down"/>">下载</a></li>
	</s:iterator>
</ul>
<a href="list.action">返回列表</a>
</body>
</html>
