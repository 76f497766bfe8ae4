package androidx.databinding;

/**
 * The mapper the data-binding runtime loads by this name; it hands every lookup on to the app's
 * own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        // Without this mapper, DataBindingUtil cannot inflate or bind any of the app's layouts.
        addMapper(new com.zalvono.moments.DataBinderMapperImpl());
    }
}
