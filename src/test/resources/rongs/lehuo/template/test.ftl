<w:document><w:t>作者：${author}</w:t><w:t>年份：${year}</w:t></w:document>
