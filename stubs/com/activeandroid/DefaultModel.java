// Stand-in for the ActiveAndroid fork's DefaultModel: a plain Model.
package com.activeandroid;

public abstract class DefaultModel extends Model {
}
