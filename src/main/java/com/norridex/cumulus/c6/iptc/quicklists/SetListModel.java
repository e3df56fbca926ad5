/*
 * Holds list entries in its own List, copied from a set, and overrides DefaultListModel methods so
 * they read and change that list and fire the matching events. Adding elements rebuilds the list
 * through a Collator-ordered TreeSet, so the list stays sorted and entries the collator rates
 * equal appear once.
 */
package com.norridex.cumulus.c6.iptc.quicklists;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultListModel;

public class SetListModel extends DefaultListModel {
	/**
	 * Replaced by a new list on every add, so a list returned earlier by getElements no longer
	 * reflects the model.
	 */
	private List list = null;

	public SetListModel(Set list) {
		this.list = new ArrayList(list);
	}

	public void clear() {
		int size = list.size();
		list.clear();
		if (size > 0) {
			fireIntervalRemoved(this, 0, size - 1);
		}
	}

	public int getSize() {
		return list.size();
	}

	public Object getElementAt(int index) {
		return list.get(index);
	}

	public void setElementAt(Object obj, int index) {
		list.set(index, obj);
		fireContentsChanged(this, index, index);
	}

	public void remove(Object obj) {
		int idx = list.indexOf(obj);
		if (idx != -1) { // Has element?
			list.remove(obj);
			fireIntervalRemoved(this, idx, idx);
		}
	}

	public void addElement(Object element) {
		Set set = new TreeSet(Collator.getInstance());
		set.addAll(list);
		set.add(element);
		list = new ArrayList(set);
		fireContentsChanged(this, 0, list.size());
	}

	public void addElements(Collection elements) {
		Set set = new TreeSet(Collator.getInstance());
		set.addAll(list);
		set.addAll(elements);
		list = new ArrayList(set);
		fireContentsChanged(this, 0, list.size());
	}

	public List getElements() {
		return list;
	}
}
