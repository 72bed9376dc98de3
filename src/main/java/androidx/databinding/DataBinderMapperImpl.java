/*
 * The constructor adds the app package's generated mapper once, so layout lookups go through it as
 * well as any others merged here.
 */
package androidx.databinding;

/**
 * Generated glue: the mapper DataBindingUtil uses, merging the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.dalnenex.inkworks.DataBinderMapperImpl());
  }
}
