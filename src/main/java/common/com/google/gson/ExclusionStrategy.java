package common.com.google.gson;

import com.google.gson.FieldAttributes;

/**
 * A strategy definition to denote if a field or top-level type should be
 * skipped from serialization and/or deserialization. Can be used to omit
 * marked fields from Gson's processing.
 */
public interface ExclusionStrategy {

  /**
   * @param clazz the class object that is under test
   * @return true if the class should be ignored; otherwise false
   */
  public boolean shouldSkipClass(Class<?> clazz);

  /**
   * @param f the field object that is under test
   * @return true if the field should be ignored; otherwise false
   */
  public boolean shouldSkipField(FieldAttributes f);

}
