package common.com.google.gson;

import java.lang.reflect.Type;

/**
 * Interface representing the constructor for an object.
 */
public interface InstanceCreator<T> {

  /**
   * Gets called to create an instance of the specified type.
   *
   * @param type the parameterized type of the object that needs to be created.
   *             For example, if you are creating an instance of {@code
   *             Collection<Foo>}, then the {@code type} will be the
   *             parameterized type {@code Collection<Foo>}.
   * @return a default instance of type T
   */
  public T createInstance(Type type);
}
