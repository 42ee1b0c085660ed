// Stand-in for me.yokeyword.indexablerv.IndexableEntity (IndexableRecyclerView): a row indexed by the first letter of one of its fields.
package me.yokeyword.indexablerv;

public interface IndexableEntity {
    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    void setFieldPinyinIndexBy(String pinyin);
}
