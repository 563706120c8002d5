/*
 * Keeps an intrusive doubly linked list whose elements carry their own prev, next and owner links,
 * so a node can be checked for membership and unlinked straight from itself. Each insert, remove
 * and replace checks ownership through the element's weak owner reference, rewires the neighbours
 * and the first/last pointers, updates size and modCount, and wraps the change in overridable
 * before/after hooks. AbstractSequentialList routes the standard List operations through
 * NodeIterator, which records modCount and throws when the list was changed by any other path.
 */
package unnamed

import java.lang.ref.WeakReference
import java.util.AbstractSequentialList
import java.util.ConcurrentModificationException
import java.util.NoSuchElementException

open class NodeList<T : NodeList.Node<T>> : AbstractSequentialList<T>() {
  private var first: T? = null
  private var last: T? = null
  /**
   * Only the link and unlink methods change this; replace leaves it as is because one element
   * takes another's place.
   */
  final override var size: Int = 0
    private set

  /**
   * insertBefore, linkFirst and replace call this after their ownership checks pass and before any
   * link changes.
   */
  open fun onBeforeAdd(element: T) = Unit

  open fun onAdded(element: T) = Unit

  /**
   * Runs while the element is still linked; onRemoved runs after its prev, next and owner have
   * been cleared.
   */
  open fun onBeforeRemove(element: T) = Unit

  open fun onRemoved(element: T) = Unit

  fun insertBefore(before: T, element: T) {
    // Membership is decided by identity with this list, not by equals, so two equal elements are
    // still separate nodes.
    if (before.owner?.get() !== this) {
      throw IllegalArgumentException("before is not present in the list")
    }
    if (element.owner?.get() === this) {
      throw IllegalArgumentException("The element is already present in the list")
    }
    // A live owner other than this list means the element is in a different list; an absent or
    // cleared owner counts as free.
    if (element.owner?.get() != null) {
      throw IllegalArgumentException("The element has already been added to a node list")
    }

    onBeforeAdd(element)

    // Example: inserting X before B in A,B gives A.next=X, X.prev=A, X.next=B and B.prev=X; when B
    // is the head, p is null and first moves to X.
    val p = before.prev
    element.prev = p
    element.next = before
    element.owner = WeakReference(this)

    p?.next = element
    before.prev = element

    if (before === this.first) {
      this.first = element
    }

    this.size++
    this.modCount++
    onAdded(element)
  }

  fun linkFirst(element: T) {
    if (element.owner?.get() === this) {
      throw IllegalArgumentException("The element is already present in the list")
    }
    if (element.owner?.get() != null) {
      throw IllegalArgumentException("The element has already been added to a node list")
    }

    onBeforeAdd(element)

    element.next = this.first
    element.owner = WeakReference(this)

    var head = this.first
    head?.prev = element
    this.first = element
    if (this.last == null) {
      this.last = element
    }

    this.size++
    this.modCount++
    onAdded(element)
  }

  fun linkAfter(after: T, element: T) {
    onBeforeAdd(element)

    if (after.owner?.get() !== this) {
      throw IllegalArgumentException("after is not present in the list")
    }
    if (element.owner?.get() === this) {
      throw IllegalArgumentException("The element is already present in the list")
    }
    if (element.owner?.get() != null) {
      throw IllegalArgumentException("The element has already been added to a node list")
    }

    val n = after.next
    element.prev = after
    element.next = n
    element.owner = WeakReference(this)

    after.next = element
    n?.prev = element

    if (after === this.last) {
      this.last = element
    }

    this.size++
    this.modCount++
    onAdded(element)
  }


  override fun listIterator(index: Int): MutableListIterator<T> {
    return NodeIterator(index)
  }

  /**
   * Returns false without calling any hook when the element belongs to another list or to none.
   */
  override fun remove(element: T): Boolean {
    if (element.owner?.get() !== this) {
      return false
    }

    onBeforeRemove(element)

    val p = element.prev
    val n = element.next

    element.prev = null
    element.next = null
    // Clearing owner lets the element be inserted again later, into this list or another.
    element.owner = null

    p?.next = n
    n?.prev = p

    if (element === this.first) {
      this.first = n
    }
    if (element === this.last) {
      this.last = p
    }

    this.size--
    this.modCount++

    onRemoved(element)
    return true
  }

  /**
   * Puts with into element's exact position, so size stays the same, but modCount still rises and
   * open iterators stop working.
   */
  fun replace(element: T, with: T) {
      if (element.owner?.get() !== this) {
          throw IllegalArgumentException("The element is not present in the list")
      }
      if (with.owner?.get() === this) {
          throw IllegalArgumentException("with is already present in the list")
      }
      if (with.owner?.get() != null) {
          throw IllegalArgumentException("with has already been added to a node list")
      }

      onBeforeRemove(element)
      onBeforeAdd(with)

      val p = element.prev
      val n = element.next

      element.prev = null
      element.next = null
      element.owner = null

      with.prev = p
      with.next = n
      with.owner = WeakReference(this)

      p?.next = with
      n?.prev = with

      if (element === this.first) {
          this.first = with
      }
      if (element === this.last) {
          this.last = with
      }

      this.modCount++

      onRemoved(element)
      onAdded(with)
  }

  private open inner class NodeIterator(startIndex: Int = 0) : MutableListIterator<T> {
    /**
     * Node given by the latest next() or previous(); remove, set and add clear it, so each of them
     * needs a fresh move first.
     */
    private var lastReturned: T? = null
    /**
     * Position of the node held in next, which is the node just left of the cursor; -1 with a null
     * next means the cursor is before the head.
     */
    open var index = startIndex - 1
    var next: T? = null
    private var expectedModCount = 0

    init {
      if (startIndex != 0) {
        if (startIndex == size) {
          next = last!!
        } else {
          var node: T
          // Picks the nearer end: with size 10, startIndex 3 starts from first and startIndex 7
          // starts from last.
          val middle = size / 2  // Midpoint of the list
          if (startIndex >= 0 && startIndex < middle) { // index closer to 0
            node = first!!
            for (i in 1 until startIndex) {
              node = node.next ?: throw IndexOutOfBoundsException("Index $startIndex >= ${size}")
            }
          } else { // index closer to end
            node = last!!
            for (i in size - 1 downTo startIndex) {
              node = node.prev ?: throw IndexOutOfBoundsException("Index $startIndex >= ${size}")
            }
          }
          next = node
        }
      }
      expectedModCount = modCount
    }

    override fun hasNext(): Boolean {
      return index + 1 < size
    }

    override fun next(): T {
      checkForComodification()
      if (index + 1 >= size) {
        throw NoSuchElementException("Index ${index + 1}, Size $size")
      }

      // A null cursor node means the cursor is before the head, so stepping forward lands on
      // first.
      next = next?.let { it.next!! } ?: first!!
      index++
      lastReturned = next
      return next!!
    }

    override fun hasPrevious(): Boolean {
      return next != null
    }

    override fun previous(): T {
      checkForComodification()
      val node = next ?: throw NoSuchElementException()

      next = node.prev
      index--
      lastReturned = node
      return node
    }

    override fun nextIndex(): Int {
      return index + 1
    }

    override fun previousIndex(): Int {
      return index
    }

    override fun remove() {
      checkForComodification()
      val lastReturned = this.lastReturned ?: throw IllegalStateException("This function should be preceded by a successful call to next() or previous()")
      this.lastReturned = null

      val p = lastReturned.prev

      this@NodeList.remove(lastReturned)

      // After next() the removed node was left of the cursor, so the cursor falls back to the
      // predecessor saved before unlinking; after previous() the cursor has already moved past it.
      if (next === lastReturned) {
        this.next = p
        this.index--
      }
      this.expectedModCount = modCount
    }

    override fun set(element: T) {
      checkForComodification()
      val lastReturned = this.lastReturned ?: throw IllegalStateException("This function should be preceded by a successful call to next() or previous()")
      this.lastReturned = null
      // Keeps the cursor on the new node when the replaced one was left of it, because replace
      // clears the old node's links.
      if (next === lastReturned) {
        next = element
      }
      replace(lastReturned, element)
      expectedModCount = modCount
    }

    override fun add(element: T) {
      checkForComodification()
      // Inserts just after the node left of the cursor, or at the head when the cursor is at the
      // start; the cursor then steps over the new node.
      next?.let { linkAfter(it, element) } ?: linkFirst(element)
      // Move the cursor past the inserted element
      next = next?.let { it.next!! } ?: first!!

      index++
      lastReturned = null
      expectedModCount = modCount
    }

    protected open fun checkForComodification() {
      if (expectedModCount != modCount) {
        throw ConcurrentModificationException()
      }
    }
  }

  abstract class Node<T : Node<T>> {
    /**
     * A weak reference, so a node does not keep a discarded list alive; a collected list reads as
     * null, which the insert checks treat as unowned.
     */
    var owner: WeakReference<NodeList<*>>? = null
    var next: T? = null
    var prev: T? = null

    fun nextNode(): T? = next

    fun prevNode(): T? = prev
  }
}
