package com.zalvivio.filters;

import android.widget.Filter;

import com.zalvivio.models.User;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Filters users by username. publishResults is empty, so results reach callers only through
 * performFiltering.
 */
public class UserFilter extends Filter {

	ArrayList<User> filteredArray;
	
	ArrayList<User> usersArray;
	public UserFilter(ArrayList<User> usersArray) {
		super();
		this.usersArray = usersArray;
	}
	
	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults Result = new FilterResults();
		// Se non ho costrizioni
		if (constraint.length() == 0) {
			Result.values = this.usersArray;
			Result.count = this.usersArray.size();
		} else {
			// Comincio a filtrare
			// Inizializzo l'array
			if (filteredArray == null) {
				filteredArray = new ArrayList<User>();
			} else {
				filteredArray.clear();
			}
			// Comincio il controllo di tutti gli elementi
			for (User u : usersArray) {
				// Controllo se lo username contiene la parola cercata
				if (StringUtils.containsIgnoreCase(u.username, constraint)) {
					// Aggiungo l'elemento filtrato
					filteredArray.add(u);
				}
			}
			// Imposto i valori da riportare
			Result.values = filteredArray;
			Result.count = filteredArray.size();
		}
		return Result;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
	}
}
