package common.com.google.gson;

import java.lang.reflect.Field;

/**
 * An interface that can transform the name of a field into a JSON element name
 *
 */
public interface FieldNamingStrategy {

  /**
   * Translates the field name into its JSON field name representation.
   *
   * @param f the field object that we are translating
   * @return the translated field name.
   */
  public String translateName(Field f);
}
