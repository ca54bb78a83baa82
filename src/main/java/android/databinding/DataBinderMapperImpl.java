package android.databinding;

/** The mapper that the runtime's DataBindingUtil loads by name; it joins the app's mapper. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new in.midaza.probuddy.DataBinderMapperImpl());
  }
}
