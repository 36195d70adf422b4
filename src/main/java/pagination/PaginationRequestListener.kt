package pagination

import com.veltavo.luna.templateengine.pagination.Paginator

/** The page's paginator, handed to each component's view to ask for more items. */
interface PaginationRequestListener : Paginator
