package io.aida.plato.models;

import java.util.Iterator;

import io.aida.plato.util.StringUtils;
import io.aida.plato.util.functional.Predicate;

// Keeps single-choice groups for which the user has a value in one of the fields.
public final class UserModuleFilter extends Predicate<UserFieldGroup> {

   final User user;

   UserModuleFilter(User user) {
      this.user = user;
   }


   @Override
   public boolean test(UserFieldGroup input) {
      // Non-single-choice groups are always rejected, whatever the user has filled in.
      if (input.isSingleChoice()) {
         Iterator<ProfileField> iterator = input.getAdditionalFields().iterator();
         while (iterator.hasNext()) {
            ProfileField field = iterator.next();
            // Stops at the first field with a value. A single-choice group with no fields is
            // rejected.
            if (StringUtils.hasValue(user.getAdditionalField(field.getId())))
               return true;
         }
      }
      return false;
   }
}
