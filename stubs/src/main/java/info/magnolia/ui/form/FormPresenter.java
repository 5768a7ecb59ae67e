// Stand-in for the Magnolia type info.magnolia.ui.form.FormPresenter: handed to dialog presenters; the stand-in
// component dialog builds its form itself.
package info.magnolia.ui.form;

public class FormPresenter {
}
