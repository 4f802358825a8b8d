/*
 * Builds converters that turn an entity's raw dynamic attribute values into API attributes. A
 * converter first indexes the entity type's attribute configurations by name. For each attribute
 * it looks up the configuration, drops the attribute if none exists or the caller's filter rejects
 * it, and classifies the value kind through an input visitor. For person-reference attributes it
 * batch-loads person teasers under the given authorization context and converts them. Other kinds
 * get an empty teaser list.
 */
package de.braretix.connect.api.entity.converter;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.connect.api.module.model.DynamicEntityAttribute;
import de.braretix.connect.api.module.model.DynamicEntityAttributeType;
import de.braretix.connect.api.person.converter.PersonTeaserConverterFactory;
import de.braretix.api.connect.person.model.PersonTeaser;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.attributes.ArithmeticOperationInput;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.Input;
import de.braretix.onx.common.shared.model.attributes.NumberInput;
import de.braretix.onx.common.shared.model.attributes.PersonSuggestInput;
import de.braretix.onx.common.shared.model.attributes.SelectionInput;
import de.braretix.onx.common.shared.model.attributes.TextAreaInput;
import de.braretix.onx.common.shared.model.attributes.TextInput;
import de.braretix.onx.container.shared.model.EntityDynamicAttributeClientModel;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.function.Predicate;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service
public class EntityDataConverterFactoryImpl implements EntityDataConverterFactory {

  private final EntityConfigService _entityConfigService;
  private final ProfileTeaserService _profileTeaserService;
  private final PersonTeaserConverterFactory _personTeaserConverterFactory;

  @Autowired
  public EntityDataConverterFactoryImpl(EntityConfigService entityConfigService,
                                        ProfileTeaserService profileTeaserService,
                                        PersonTeaserConverterFactory personTeaserConverterFactory) {
    _entityConfigService = entityConfigService;
    _profileTeaserService = profileTeaserService;
    _personTeaserConverterFactory = personTeaserConverterFactory;
  }

  /**
   * Selection inputs map to TRANSLATED_VALUE and person-suggest inputs to PERSON_ID. Text, text
   * area, number and arithmetic inputs map to RAW_VALUE. The visitor holds no state, so creating a
   * new instance per attribute changes no result.
   */
  private static class ValueTypeInputVisitor
      // @formatter:off
          implements
            Input.InputVisitor<DynamicEntityAttributeType> {
    // @formatter:on

    @Override
    public DynamicEntityAttributeType visit(SelectionInput input) {
      return DynamicEntityAttributeType.TRANSLATED_VALUE;
    }

    @Override
    public DynamicEntityAttributeType visit(TextInput input) {
      return DynamicEntityAttributeType.RAW_VALUE;
    }

    @Override
    public DynamicEntityAttributeType visit(TextAreaInput input) {
      return DynamicEntityAttributeType.RAW_VALUE;
    }

    @Override
    public DynamicEntityAttributeType visit(PersonSuggestInput suggestInput) {
      return DynamicEntityAttributeType.PERSON_ID;
    }

    @Override
    public DynamicEntityAttributeType visit(NumberInput numberInput) {
      return DynamicEntityAttributeType.RAW_VALUE;
    }

    @Override
    public DynamicEntityAttributeType visit(ArithmeticOperationInput input) {
      return DynamicEntityAttributeType.RAW_VALUE;
    }

  }

  /**
   * The configuration index is built once per call and captured by the returned function, so one
   * converter serves every attribute of that entity type. Maps.uniqueIndex throws
   * IllegalArgumentException if two configurations share a name.
   */
  @Override
  public Function<EntityDynamicAttributeClientModel, DynamicEntityAttribute> converter(
          EntityType entityType, AuthorizationContext authContext,
          Predicate<DynamicAttributeConfig> attributeFilter) {
    // @formatter:off
    ImmutableMap<String, DynamicAttributeConfig> attributeConfigs =
        Maps.uniqueIndex(
            _entityConfigService.getDynamicAttributesForType(entityType),
            DynamicAttributeConfig.GET_NAME);
    // @formatter:on

    return new NullPermeableFunction<EntityDynamicAttributeClientModel, DynamicEntityAttribute>() {
      @Override
      protected DynamicEntityAttribute applySafe(EntityDynamicAttributeClientModel attribute) {

        // Attributes are matched to configurations by the id string of their attribute id, which
        // has to equal the configuration's name.
        final DynamicAttributeConfig dynamicAttributeConfig = attributeConfigs.get(attribute.getAttributeId().getId());
        // An attribute with no configuration for this entity type, or one rejected by the filter,
        // converts to null.
        if (dynamicAttributeConfig == null || !attributeFilter.test(dynamicAttributeConfig)) {
          return null;
        }
        DynamicEntityAttributeType attributeType = dynamicAttributeConfig.getInput()
                .accept(new ValueTypeInputVisitor());
        // @formatter:off
        ImmutableList<PersonTeaser> personTeasers;
        if (attributeType == DynamicEntityAttributeType.PERSON_ID) {
          // Values that do not parse as person ids are dropped and duplicates collapse, keeping
          // the order in which each id is first seen; for example, values [a, b, a] where b is not
          // a valid id give the set {a}.
          ImmutableSet<PersonId> personIds =
              FluentIterable
              .from(attribute.getValues())
              .transform(PersonId.PARSE)
              .filter(Predicates.notNull())
              .toSet();
          // One batched lookup covers all ids instead of one call per value.
          ImmutableMap<PersonId, PersonTeaserModel> personTeasersMap =
                  _profileTeaserService.getPersonTeaserForUserWithFullNames(personIds, authContext);
          // forMap yields null for ids the service did not return, and null results after
          // conversion are removed. The list can therefore be shorter than the id set, and its
          // order follows the id set.
          personTeasers =
              FluentIterable
              .from(personIds)
              .transform(Functions.forMap(personTeasersMap, null))
              .transform(_personTeaserConverterFactory.converter())
              .filter(Predicates.notNull())
              .toList();
        } else {
          // Attributes that are not person references still carry a non-null, empty teaser list.
          personTeasers = ImmutableList.of();
        }
        // @formatter:on
        return new DynamicEntityAttribute(attribute.getAttributeId().getId(), attribute.getValues(), entityType, attributeType, personTeasers);
      }
    };
  }

}
