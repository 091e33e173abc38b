// Stand-in for Google Play services' PersonBuffer: loaded people, readable until closed.
package com.google.android.gms.plus.model.people;

import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

public class PersonBuffer extends DataBuffer<Person> {
    public PersonBuffer(List<Person> people) {
        super(people);
    }
}
