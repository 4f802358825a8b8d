package de.braretix.onx.profile.integration.persistence.ibatis;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * Single profile attribute.
 */
@ParametersAreNonnullByDefault
public class ProfileAttributeIbatisModel implements Serializable {
  /**
   * Guava functions that each extract one field. They are used to transform collections of models,
   * for example into their ids.
   */
  public static final Function<ProfileAttributeIbatisModel, ProfileAttributeId> TO_ID =
      new NullPermeableFunction<ProfileAttributeIbatisModel, ProfileAttributeId>() {
        @Override
        protected ProfileAttributeId applySafe(ProfileAttributeIbatisModel input) {
          // Yields null for a model that has not been stored yet, because new models carry no id.
          return input.getId();
        }
      };
  public static final Function<ProfileAttributeIbatisModel, String> TO_NAME =
      new NullPermeableFunction<ProfileAttributeIbatisModel, String>() {
        @Override
        protected String applySafe(ProfileAttributeIbatisModel input) {
          return input.getName();
        }
      };
  public static final Function<ProfileAttributeIbatisModel, String> TO_VALUE =
      new NullPermeableFunction<ProfileAttributeIbatisModel, String>() {
        @Override
        protected String applySafe(ProfileAttributeIbatisModel input) {
          return input.getValue();
        }
      };
  public static final Function<ProfileAttributeIbatisModel, Integer> TO_BLOCK_ORDER =
      new NullPermeableFunction<ProfileAttributeIbatisModel, Integer>() {
        @Override
        protected Integer applySafe(ProfileAttributeIbatisModel input) {
          return input.getBlockOrder();
        }
      };

  /**
   * equals and hashCode are not overridden, so sets of these models compare by identity. Two
   * models with equal content both stay in such a set.
   */
  private static final long serialVersionUID = 1L;
  /**
   * Null for models not yet stored. Deleting by ids needs it to be set.
   */
  private ProfileAttributeId _id;
  private PersonId _personId;
  private String _name;
  private String _value;
  /**
   * valueOrder and blockOrder are primitives, so an unset value reads as 0, never null.
   */
  private int _valueOrder;
  private int _blockOrder;
  private DateTime _createDate;

  /**
   * Constructor for iBATIS.
   *
   * @deprecated use {@link #ProfileAttributeIbatisModel(ProfileAttributeId, PersonId, String, String, int, int,
   *      DateTime)} instead
   */
  @Deprecated
  protected ProfileAttributeIbatisModel() {
    // do nothing
  }

  /**
   * Constructor.
   */
  public ProfileAttributeIbatisModel(@Nullable ProfileAttributeId id, PersonId personId, String name, String value,
      int valueOrder,
      int blockOrder, DateTime createDate) {
    // Arguments are stored unchecked. A null passed for a @Nonnull field only shows up in later
    // callers.
    super();
    _id = id;
    _personId = personId;
    _name = name;
    _value = value;
    _valueOrder = valueOrder;
    _blockOrder = blockOrder;
    _createDate = createDate;
  }

  /**
   * Gets id of the model.
   *
   * @return the id {@code null} for new objects
   */
  @CheckForNull
  public ProfileAttributeId getId() {
    return _id;
  }

  /**
   * Sets {@link #_id}.
   */
  public void setId(@Nullable ProfileAttributeId id) {
    _id = id;
  }

  /**
   * Gets {@link #_personId}.
   *
   * @return the personId
   */
  @Nonnull
  public PersonId getPersonId() {
    return _personId;
  }

  /**
   * Sets {@link #_personId}.
   */
  public void setPersonId(PersonId personId) {
    _personId = personId;
  }

  /**
   * Gets {@link #_name}.
   *
   * @return the name
   */
  @Nonnull
  public String getName() {
    return _name;
  }

  /**
   * Sets {@link #_name}.
   */
  public void setName(String name) {
    _name = name;
  }

  /**
   * Gets {@link #_value}.
   *
   * @return the value
   */
  @Nonnull
  public String getValue() {
    return _value;
  }

  /**
   * Sets {@link #_value}.
   */
  public void setValue(String value) {
    _value = value;
  }

  /**
   * Gets {@link #_valueOrder}.
   *
   * @return the valueOrder
   */
  public int getValueOrder() {
    return _valueOrder;
  }

  /**
   * Sets {@link #_valueOrder}.
   */
  public void setValueOrder(int valueOrder) {
    _valueOrder = valueOrder;
  }

  /**
   * Gets {@link #_blockOrder}.
   *
   * @return the blockOrder
   */
  public int getBlockOrder() {
    return _blockOrder;
  }

  /**
   * Sets {@link #_blockOrder}.
   */
  public void setBlockOrder(int blockOrder) {
    _blockOrder = blockOrder;
  }

  /**
   * Gets {@link #_createDate}.
   *
   * @return the createDate
   */
  @Nonnull
  public DateTime getCreateDate() {
    return _createDate;
  }

  /**
   * IBatis setter for {@link #_createDate}.
   */
  public void setCreateDate(DateTime createDate) {
    _createDate = createDate;
  }

  @Override
  public String toString() {
    // personId is left out of this output.
    return MoreObjects.toStringHelper(this)
        .add("id", _id)
        .add("name", _name)
        .add("value", _value)
        .add("valueOrder", _valueOrder)
        .add("blockOrder", _blockOrder)
        .add("createDate", _createDate)
        .toString();
  }

}
